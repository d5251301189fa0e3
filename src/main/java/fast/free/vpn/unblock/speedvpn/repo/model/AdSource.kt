/*
 * Describes one ad source for a placement: platform type, unit id, priority and price, with
 * optional native settings.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class AdSource (
        val ad_config: AdConfig?,
        val ad_type: String,
        val priority: Int,
        val ad_price: Float,
        val type: String,
        val unit_id: String
) {
    object AdPlatform {
        const val FACEBOOK = "facebook"
        const val ADMOB = "admob"
        const val PANGLE = "pangle"
    }
    /**
     * Declared in the body, so it takes no part in the data class equals, hashCode or copy, and
     * starts as null.
     */
    var strategy:String?=null
}
