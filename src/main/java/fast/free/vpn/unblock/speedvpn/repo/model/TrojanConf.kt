/*
 * Bundles server address, port and password with nested Mux, Ssl and Websocket settings for one
 * connection.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class TrojanConf(
    val mux: Mux,
    val password: String,
    val port: Int,
    val server: String,
    val ssl: Ssl,
    val websocket: Websocket
)
