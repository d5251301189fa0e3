/*
 * Pairs an OpenVPN configuration text with a username that may be null.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class OpenvpnConf(
    val Config: String,
    val Username: String?
)
