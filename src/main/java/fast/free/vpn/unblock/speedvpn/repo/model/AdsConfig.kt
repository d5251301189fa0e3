/*
 * Wraps the list of per-placement ad settings in an ApiResult, and the list itself may be null.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.dralarex.shadowsocks.network.model.ApiResult

data class AdsConfig(
    val ad_list: List<AdsConfigItem>?
) : ApiResult()
