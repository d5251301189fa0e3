/*
 * Wraps one immutable string-to-string map, compared by contents as a data class.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class ServerNameIpInfo(
    val map: Map<String, String>
)
