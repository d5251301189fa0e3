/*
 * Carries the app, domain and process rule sets as an ApiResult response.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.dralarex.shadowsocks.network.model.ApiResult

data class ProxyRulesResponse(
    val app: App,
    val domain: Domain,
    val process: Process
) : ApiResult()
