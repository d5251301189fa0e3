/*
 * Connection settings for a remote server: address, port, run type, a password list, and optional
 * mux, ssl and websocket blocks.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class RemoteConnectConfig(
    val mux: InJsonMux?,
    val password: List<String>,
    val remote_addr: String,
    val remote_port: Int,
    val run_type: String,
    val ssl: InJsonSsl?,
    val websocket: InJsonWebsocket?
)
