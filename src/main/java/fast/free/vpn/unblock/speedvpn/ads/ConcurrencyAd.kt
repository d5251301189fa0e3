package fast.free.vpn.unblock.speedvpn.ads

/**
 * A loaded ad of the waterfall, kept until it is shown: its unit, priority and price from the
 * config, its type (1 interstitial, 2 reward video), the type of the request that loaded it, the
 * ad's id and the id of the waterfall request.
 */
data class ConcurrencyAd(
    val adUnit: String,
    val priority: Int,
    val price: Float,
    val adType: Int,
    val requestAdType: Int,
    val ad_object_id: String,
    val requestId: String
)

fun adIntToAdType(type: Int): String = when (type) {
    1 -> "interstitial"
    2 -> "reward_video"
    else -> ""
}
