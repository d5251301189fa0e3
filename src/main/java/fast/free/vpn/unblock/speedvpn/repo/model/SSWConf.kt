/*
 * Holds the same fields as SSConf plus host, url, username and an enableMpx flag.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class SSWConf(
    val enableMpx: Boolean,
    val host: String,
    val method: String,
    val password: String,
    val port: Int,
    val server: String,
    val url: String,
    val username: String
)
