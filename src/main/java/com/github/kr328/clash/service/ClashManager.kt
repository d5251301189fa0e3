package com.github.kr328.clash.service

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.remote.IClashManager

/**
 * Answers the app's queries from the clash core of the running service.
 */
class ClashManager : IClashManager {
    override fun queryProxyGroup(name: String, sort: ProxySort): ProxyGroup = Clash.queryGroup(name, sort)

    companion object {
        const val ACTION_CLASH_REQUEST_STOP = "com.github.kr328.clash.service.action.CLASH_REQUEST_STOP"
    }
}
