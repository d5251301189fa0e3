package com.github.kr328.clash.service.cache

/**
 * State of the running clash service: the proxy that the current group last used.
 */
class ServiceCache {
    @Volatile
    var nowUsingChannelName: String = ""
}
