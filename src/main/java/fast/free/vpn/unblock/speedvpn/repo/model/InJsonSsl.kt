/*
 * SSL options holding an optional sni value and a verify boolean.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class InJsonSsl(
        val sni: String?,
        val verify: Boolean
)
