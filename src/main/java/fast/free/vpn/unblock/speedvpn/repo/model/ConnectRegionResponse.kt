/*
 * Carries the reply to a region connect as an ApiResult; config is the only var, and configs and
 * lineID default to null when absent.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.dralarex.shadowsocks.network.model.ApiResult

data class ConnectRegionResponse(
    val boostSession: String,
    var config: Config,
    val configs: List<Config>? = null,
    val lineID: Int? = null,
    val lineName: String?,
    val supportBT: Boolean?,
    val iconUrl: String?,
    val protoName: String?,
) : ApiResult()
