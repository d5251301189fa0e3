package fast.free.vpn.unblock.speedvpn.ads

import android.app.Activity

/**
 * The full-screen ads of the waterfall. No ad network is built in here, so no ad is ever cached
 * and each show request tells its callback that there was none.
 */
class WaterfallAdManager {
    enum class ShowResult { SHOWN, NO_AD }

    private val cachedFullScreenAds = mutableListOf<Any>()

    fun hasCacheFullScreenAdCount(count: Int): Boolean = cachedFullScreenAds.size >= count

    fun showFullScreeAds(adPlace: String, showAdPlace: String, activity: Activity, callback: (ShowResult) -> Unit) {
        callback(if (hasCacheFullScreenAdCount(1)) ShowResult.SHOWN else ShowResult.NO_AD)
    }
}
