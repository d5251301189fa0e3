/*
 * Models the account state returned on login as an ApiResult, carrying subscription, trial,
 * ad-free and expiry fields together with a Token and the user's identity.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

import com.dralarex.shadowsocks.network.model.ApiResult

/**
 * Only email is nullable, so every other field must be present to build it.
 */
data class LoginResponse(
    val ads_free: Boolean,
    val ads_free_before: String,
    val ads_free_before_time: Int,
    val ads_remaining_days: Int,
    val created_at_time: Int,
    val email: String?,
    val email_verified: Boolean,
    val expire_at: String,
    val expire_at_time: Int,
    val expired: Boolean,
    val is_device_login: Boolean,
    val is_trial: Boolean,
    val nick: String,
    val password_setup: Boolean,
    val purchased: Boolean,
    val remaining_days: Int,
    val remaining_seconds: Int,
    val subscribed: Boolean,
    val token: Token,
    val user_id: Int
):ApiResult()
