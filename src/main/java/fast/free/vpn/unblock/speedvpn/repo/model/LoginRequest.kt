/*
 * Carries a username and password for login, with auth_type defaulting to "jwt".
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class LoginRequest(
    val username: String,
    val password: String,
    val auth_type: String = "jwt",
) : BaseRequest()
