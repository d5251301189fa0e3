package fast.free.vpn.unblock.speedvpn.ads

import android.app.Activity
import fast.free.vpn.unblock.speedvpn.BuildEnv
import fast.free.vpn.unblock.speedvpn.log.AdLog
import fast.free.vpn.unblock.speedvpn.log.AdLogSubData
import fast.free.vpn.unblock.speedvpn.repo.model.AdSource
import fast.free.vpn.unblock.speedvpn.repo.model.AdsConfig
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The full-screen ads of the waterfall: the places and sources of the ad config, loaded tier by
 * tier (priority, highest first), and the loaded ones cached until shown. No ad network is built
 * in here, so every source's load fails through OnAdLoadListener.onLoadedFailed, the producer log
 * records each failure, no ad is ever cached and each show request tells its callback that there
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
    fun loadAds(adPlace: String) {
        val requestId = UUID.randomUUID().toString()
        val key = "$adPlace-$requestId"
        adLog.initAdLogData(key)
        adLog.updateTotalStartTime(key)
        adLog.updateRequestId(key, requestId)
        val tiers = adsConfig.ad_list?.firstOrNull { it.ad_place == adPlace }?.ad_source.orEmpty()
            .groupBy { it.priority }.toSortedMap(reverseOrder()).values.toList()
        val subData = tiers.map { tier ->
            tier.map { AdLogSubData(ad_unit = it.unit_id, priority = it.priority, ad_type = it.ad_type, ad_price = it.ad_price) }
        }
        adLog.getAdLogData(key)?.adLogSubData = subData
        loadTier(key, tiers, subData, 0)
    }

    private fun loadTier(key: String, tiers: List<List<AdSource>>, subData: List<List<AdLogSubData>>, index: Int) {
        if (index == tiers.size) {
            adLog.updateTotalIsLoadSuccess(key, false)
            adLog.updateTotalLoadFailedTime(key, "all sources failed")
            adLog.updateCacheListString(key, adLog.formatCacheAdList(cachedFullScreenAds))
            adLog.updateCacheInterstitialAdSize(key, cachedFullScreenAds.count { it.adType == 1 })
            adLog.updateCacheRewardAdSize(key, cachedFullScreenAds.count { it.adType == 2 })
            adLog.logEvent(key)
            return
        }
        var failed = 0
        tiers[index].forEachIndexed { i, source ->
            val log = subData[index][i].apply { updateStartTime() }
            loadSource(source, object : OnAdLoadListener {
                override fun onLoadedForLog() {}
                override fun onLoaded() {}
                override fun onLoadedFailed(errorCode: Int, errorInfo: ErrorInfo?) {
                    log.updateIsLoadSuccess(false)
                    log.updateLoadFailedTime(errorCode, errorInfo?.message)
                    if (++failed == tiers[index].size) loadTier(key, tiers, subData, index + 1)
                }
                override fun onClicked() {}
                override fun onClosed() {}
            })
        }
    }

    /** No ad network is built in here: every source fails at once. */
    private fun loadSource(source: AdSource, listener: OnAdLoadListener) =
        listener.onLoadedFailed(NO_AD_NETWORK, ErrorInfo(NO_AD_NETWORK, "no ad network: ${source.type}"))

    /** Shows a cached ad; with none, logs the miss and requests the place again. */
    fun showFullScreenAds(adPlace: String, showAdPlace: String, activity: Activity, callback: (ShowResult) -> Unit) {
        val ad = cachedFullScreenAds.firstOrNull()
        adLog.logConsumerEvent(showAdPlace, ad, cachedFullScreenAds,
            emptyLogType = if (ad == null) AdLog.EmptyLogType.NO_CACHE else AdLog.EmptyLogType.NONE)
        if (ad == null) loadAds(adPlace) else cachedFullScreenAds.remove(ad)
        callback(if (ad != null) ShowResult.SHOWN else ShowResult.NO_AD)
    }

    companion object {
        const val NO_AD_NETWORK = 3
    }
}
