/*
 * Carries a user's account state: ad-free and subscription status with expiry times and remaining
 * days, email and password setup, invitation details and connection flags such as websocket and
 * mpx use. As a subclass of ApiResult, it can be passed wherever that result type is expected.
 * Every field but ads_ext_id is non-null, so each must be set when it is constructed.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.dralarex.shadowsocks.network.model.ApiResult

data class UserMiscInfoGetResponse(
  val ads_expire_at_time: Int,
  val ads_free: Boolean,
  val ads_free_before: String,
  val ads_remaining_days: Int,
  val connect_mode: String,
  val created_at_time: Int,
  val email: String,
  val email_verified: Boolean,
  val expire_at: String,
  val expire_at_time: Int,
  val expired: Boolean,
  val invitation_code: String,
  val invited: Boolean,
  val is_device_login: Boolean,
  val is_enable_mpx: Boolean,
  val is_trial: Boolean,
  val is_use_ws: Boolean,
  val is_video_ads_max: Boolean,
  val nick: String,
  val password_setup: Boolean,
  val purchased: Boolean,
  val remaining_days: Int,
  val remaining_seconds: Int,
  val subscribed: Boolean,
  val user_id: Int,
  val ads_ext_id: String?,
) : ApiResult()
