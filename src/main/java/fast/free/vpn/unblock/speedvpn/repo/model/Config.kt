package fast.free.vpn.unblock.speedvpn.repo.model

/** A session's connection config: the line's Shadowsocks server (VPN service) and its region's proxies (clash). */
data class Config(
    val ss: SSConf? = null,
    val proxies: List<Proxy>? = null
)
