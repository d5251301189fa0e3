/*
 * ApiResult describing an IP address with its country code and country name.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.dralarex.shadowsocks.network.model.ApiResult

data class IpResponse(
        val country_code: String,
        val country_name: String,
        val ip: String
): ApiResult()
