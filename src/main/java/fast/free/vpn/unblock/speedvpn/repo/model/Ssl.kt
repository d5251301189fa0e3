/*
 * Pairs an SNI string with a verify flag as one immutable value.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Ssl(
    val sni: String,
    val verify: Boolean
)
