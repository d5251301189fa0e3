package fast.free.vpn.unblock.speedvpn.repo.model

/**
 * A session's connection config: the line's Shadowsocks server (VPN service), its GTS and Trojan
 * servers where the line has them, and its region's proxies (clash).
 */
data class Config(
    val ss: SSConf? = null,
    val proxies: List<Proxy>? = null,
    val gts: GTSConf? = null,
    val trojan: TrojanConf? = null
)
