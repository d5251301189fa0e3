package fast.free.vpn.unblock.speedvpn.repo.model

/** What the VPN service's path starts from: the line's Shadowsocks server, and Trojan or GTS JSON when the line has them. */
data class BootsInfo(
    val server: String,
    val password: String,
    val method: String,
    val port: Int,
    val trojanInJson: String? = null,
    val gtsInJson: String? = null
)
