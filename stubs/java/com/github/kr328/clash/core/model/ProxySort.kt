/* Stand-in for the clash core's model (native library, not served): the order of a group's proxies. */
package com.github.kr328.clash.core.model

enum class ProxySort {
    Default
}
