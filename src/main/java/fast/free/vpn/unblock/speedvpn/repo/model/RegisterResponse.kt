/*
 * Registration reply whose password and username may each be null, typed as an ApiResult.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.dralarex.shadowsocks.network.model.ApiResult

data class RegisterResponse(val password: String?, val username: String?) : ApiResult()
