/*
 * Feedback request on BaseRequest with a required description; contact and category may be null.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class FeedbackRequest(
    val contact: String?,
    val description: String,
    val category: Int?
) : BaseRequest()
