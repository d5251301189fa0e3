/*
 * Builds a disconnect request that adds only the boostSession to BaseRequest.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class DisconnectRequest(
    val boostSession: String,
) : BaseRequest()
