package fast.free.vpn.unblock.speedvpn.repo.model

/**
 * proxies and type are var, so they can be reassigned after parsing.
 */
data class ProxyGroups(
    val name: String,  // Name of the proxy group
    var proxies: List<String>? = null,  // List of proxy names in the group
    var type: String,  // Type of the proxy group
    val url: String?=null,
    val interval: Int?=null,
    val tolerance: Int?=null,
    val lazy: Boolean?=null,
)
