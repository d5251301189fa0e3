package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort

/**
 * What the app asks the running clash service.
 */
interface IClashManager {
    fun queryProxyGroup(name: String, sort: ProxySort): ProxyGroup
}
