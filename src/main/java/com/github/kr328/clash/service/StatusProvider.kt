package com.github.kr328.clash.service

/**
 * What the running clash service reports: the profile (server name) it has loaded.
 */
object StatusProvider {
    @Volatile
    var currentProfile: String? = null
}
