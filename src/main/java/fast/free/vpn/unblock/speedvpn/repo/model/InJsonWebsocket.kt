/*
 * WebSocket options: an enabled flag plus a nullable host and path.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class InJsonWebsocket(
        val enabled: Boolean,
        val host: String?,
        val path: String?
)
