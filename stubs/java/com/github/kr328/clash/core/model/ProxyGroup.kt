/* Stand-in for the clash core's model (native library, not served): a proxy group and its proxies. */
package com.github.kr328.clash.core.model

data class ProxyGroup(val name: String, val type: String, val now: String, val proxies: List<Proxy>)

/** delay: milliseconds of the last health check, -1 unreachable, 0 not tested. */
data class Proxy(val name: String, val delay: Int)
