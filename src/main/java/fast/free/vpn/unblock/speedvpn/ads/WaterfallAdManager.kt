package fast.free.vpn.unblock.speedvpn.ads

import android.app.Activity
import fast.free.vpn.unblock.speedvpn.BuildEnv
import fast.free.vpn.unblock.speedvpn.log.AdLog
import fast.free.vpn.unblock.speedvpn.log.AdLogSubData
import fast.free.vpn.unblock.speedvpn.repo.model.AdsConfig
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The full-screen ads of the waterfall: the places and sources of the ad config, loaded tier by
 * tier (priority, highest first), and the loaded ones cached until shown. No ad network is built
 * in here, so every source fails to load: the producer log records each failure, the listener
 * hears onLoadedFailed, no ad is ever cached and each show request tells its callback that there
 * was none.
 */
class WaterfallAdManager(
    private val adLog: AdLog,
    private val adsConfig: AdsConfig = if (BuildEnv.isRelease()) localData else testLocalData
) {
    enum class ShowResult { SHOWN, NO_AD }

    private val cachedFullScreenAds = CopyOnWriteArrayList<ConcurrencyAd>()

    fun hasCacheFullScreenAdCount(count: Int): Boolean = cachedFullScreenAds.size >= count

    /** Requests the place's sources, each tier after the one before failed. */
    fun loadAds(adPlace: String, listener: OnAdLoadListener? = null) {
        val requestId = UUID.randomUUID().toString()
        val key = "$adPlace-$requestId"
        adLog.initAdLogData(key)
        adLog.updateTotalStartTime(key)
        adLog.updateRequestId(key, requestId)
        val tiers = adsConfig.ad_list?.firstOrNull { it.ad_place == adPlace }?.ad_source.orEmpty()
            .groupBy { it.priority }.toSortedMap(reverseOrder()).values
        val error = ErrorInfo(NO_AD_NETWORK, "no ad network for place $adPlace")
        adLog.getAdLogData(key)?.adLogSubData = tiers.map { tier ->
            tier.map { source ->
                AdLogSubData(ad_unit = source.unit_id, priority = source.priority, ad_type = source.ad_type,
                    ad_price = source.ad_price).apply {
                    updateStartTime()
                    updateIsLoadSuccess(false)
                    updateLoadFailedTime(NO_AD_NETWORK, "no ad network: ${source.type}")
                }
            }
        }
        adLog.updateTotalIsLoadSuccess(key, false)
        adLog.updateTotalLoadFailedTime(key, error.message)
        adLog.updateCacheListString(key, adLog.formatCacheAdList(cachedFullScreenAds))
        adLog.updateCacheInterstitialAdSize(key, cachedFullScreenAds.count { it.adType == 1 })
        adLog.updateCacheRewardAdSize(key, cachedFullScreenAds.count { it.adType == 2 })
        adLog.logEvent(key)
        listener?.onLoadedFailed(error.code, error)
    }

    /** Shows a cached ad; with none, logs the miss and requests the place again. */
    fun showFullScreeAds(adPlace: String, showAdPlace: String, activity: Activity, callback: (ShowResult) -> Unit) {
        val ad = cachedFullScreenAds.firstOrNull()
        adLog.logConsumerEvent(showAdPlace, ad, cachedFullScreenAds,
            emptyLogType = if (ad == null) AdLog.EmptyLogType.NO_CACHE else AdLog.EmptyLogType.NONE)
        if (ad == null) loadAds(adPlace)
        else cachedFullScreenAds.remove(ad)
        callback(if (ad != null) ShowResult.SHOWN else ShowResult.NO_AD)
    }

    companion object {
        const val NO_AD_NETWORK = 3
    }
}
