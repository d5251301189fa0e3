/*
 * Request body built on BaseRequest that carries an id and a uuid.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class RegisterRequest(
    val id: String,
    val uuid: String
) : BaseRequest()
