/*
 * Server, port, method and password that describe one connection endpoint.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class SSConf(
    val method: String,
    val password: String,
    val port: Int,
    val server: String
)
