/*
 * Response that carries one Data payload and is typed as an ApiResult.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.dralarex.shadowsocks.network.model.ApiResult

data class GetGoogleRewardResponse(
        val data: Data
): ApiResult()
