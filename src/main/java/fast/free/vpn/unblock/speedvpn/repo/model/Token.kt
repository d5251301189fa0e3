/*
 * Holds an access token string, its type label and an integer exp value.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Token(
    val access_token: String,
    val exp: Int,
    val token_type: String
)
