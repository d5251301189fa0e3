/*
 * Immutable connection settings: server, port, gateway, password, token, header key, MTU and net
 * string, with KCP options nested in Kcp.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class GTSConf(
        val encrypt: Int,
        val gateway: String,
        val headerKey: String,
        val kcp: Kcp,
        val mTU: Int,
        val net: String,
        val password: String,
        val port: Int,
        val server: String,
        val token: String
)
