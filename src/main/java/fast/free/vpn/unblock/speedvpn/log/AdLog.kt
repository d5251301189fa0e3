/*
 * Collects ad telemetry and passes it to the app's log upload manager as ordered key/value lists.
 * Producer records are AdLogData objects stored under a caller-chosen key: initAdLogData creates
 * one, the update methods fill in its timings and cache figures, and logEvent serializes it,
 * uploads it and removes the entry. Consumer events from logConsumerEvent are built straight from
 * the ad being shown and the current cache list, using one list per ad place that is cleared after
 * each upload. Both paths start with setPublicParameter, which clears the list and writes the
 * shared device, user and network fields first.
 */
package fast.free.vpn.unblock.speedvpn.log

import android.content.Context
import android.os.Build
import com.github.kr328.clash.service.BackgroundApp
import com.dralarex.shadowsocks.repo.model.Kv
import com.github.kr328.clash.service.util.getScreen
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.orhanobut.logger.Logger
import fast.free.vpn.unblock.speedvpn.ads.ConcurrencyAd
import fast.free.vpn.unblock.speedvpn.ads.adIntToAdType
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.utils.NetworkUtils
import fast.free.vpn.unblock.speedvpn.utils.emptyMutableMap
import fast.free.vpn.unblock.speedvpn.utils.connectedType
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * When isAllowUploadLog is false, logConsumerEvent does nothing and logEvent only prints the
 * record's JSON locally.
 */
class AdLog(
    val isAllowUploadLog: Boolean = false,
    val logManager: LogManager,
    val appPreferences: AppPreferences,
    val context: Context
) {
    companion object {
        const val TAG = "AdLog"
        const val DURATION = "duration"
        const val PRIORITY = "priority"
        const val PRICE = "price"
        /**
         * AD_TYPE and CONSUMER_AD_TYPE hold the same string, so producer and consumer uploads
         * share the key "ad_type".
         */
        const val AD_TYPE = "ad_type"
        const val CACHE_REWARD_AD_SIZE = "cache_reward_ad_size"
        const val CACHE_INTERSTITIAL_AD_SIZE = "cache_interstitial_ad_size"
        const val AD_LOG = "ad_log"
        const val AD_LOG_DATA_KEY = "ad_log_data_key"
        const val TOTAL_REQUEST_SIZE = "total_request_size"
        const val FAILED_REQUEST_SIZE = "failed_request_size"
        const val SUCCEED_REQUEST_SIZE = "succeed_request_size"
        const val WATERFALL_REQUEST_ID = "waterfall_request_id"
        const val FIRST_AD_LOAD_DURATION = "first_ad_load_duration"
        const val CACHE_LIST_STRING = "cache_list_string"
        const val AD_UNIT_ID = "ad_unit_id"
        const val REPLENISH = "replenish"
        const val AD_PLACE = "ad_place"
        const val LOG_TOGGLE_TIME = "log_toggle_time"
        const val LOG_TOGGLE_TIME_FORMAT = "log_toggle_time_format"
        const val EMPTY_LOG_TYPE = "empty_log_type"
        const val CONSUMER_AD_TYPE = "ad_type"
        const val CONSUMER_REQUEST_AD_TYPE = "request_ad_type"
        const val AD_OBJECT_ID = "ad_object_id"
        const val CACHE_LIST_COUNT = "cache_list_count"
        const val CACHE_REWARD_VIDEO_LIST_COUNT = "cache_reward_video_list_count"
        const val CACHE_INTERSTITIAL_LIST_COUNT = "cache_interstitial_list_count"
        const val CACHE_LIST_DETAIL = "cache_list_detail"
    }

    /**
     * Each value is uploaded through toString under EMPTY_LOG_TYPE, so renaming a constant changes
     * the uploaded value.
     */
    enum class EmptyLogType {
        NONE,           // 命中缓存
        NO_CACHE,   // 未命中缓存
        REGISTER_LOGIN_FAILED    // 未命中缓存，点击时注册登录失败

    }

    /**
     * These strings serve as adPlace values, and each distinct place gets its own list in
     * adConsumerLogDataMap.
     */
    object ShowAdPlace {
        const val CONNECT_REWARD_VIDEO = "connect_reward_video"
        const val CONNECT_INTERSTITIAL = "connect_interstitial"
        const val DISCONNECT_INTERSTITIAL = "disconnect_interstitial"
        const val OPEN_SCREEN = "open_screen"
        const val INTO_SERVER_LIST = "into_server_list"
        const val ONE_HOUR = "one_hour"
        const val TWO_HOUR = "two_hour"
        const val STILL_CLOSE = "still_close"
        const val BACKEND_FRONTEND = "backend_frontend"
    }

    private var firebaseAnalytics = Firebase.analytics
    /**
     * An entry lives from initAdLogData until logEvent removes it. While no entry exists, every
     * update method is a no-op.
     */
    private val adLogDataMap = emptyMutableMap<String, AdLogData>()
    /**
     * Holds one list per ad place, reused across calls. setPublicParameter clears it at the start
     * of each event, and it is cleared again after upload.
     */
    private val adConsumerLogDataMap = emptyMutableMap<String, CopyOnWriteArrayList<Kv>>()
    /**
     * Returns null if the key was never initialised or has already been logged.
     */
    fun getAdLogData(key: String): AdLogData? {
        return adLogDataMap[key]
    }

    fun initAdLogData(key: String) {
        // Calling this again with the same key replaces the record and discards any timings
        // already collected.
        adLogDataMap[key] = AdLogData()
    }

    /**
     * Both this method and logEvent are synchronized on the AdLog instance, so their list building
     * never interleaves. The update methods are not synchronized.
     */
    @Synchronized
    fun logConsumerEvent(
        adPlace: String,
        concurrencyAd: ConcurrencyAd?,
        concurrencyAdList: List<ConcurrencyAd>,
        isReplenish: Boolean = false,
        emptyLogType: EmptyLogType = EmptyLogType.NONE // 未命中缓存的时候需要传
    ) {
        if (!isAllowUploadLog) {
            return
        }
        // 命中缓存但没有广告且不是补充请求时不上传
        if (emptyLogType == EmptyLogType.NONE && !isReplenish && concurrencyAd == null) {
            return
        }
        // On the first call for a place this creates its list, and later calls reuse that same
        // list.
        val adConsumerLogDataList = if (adConsumerLogDataMap[adPlace] == null) {
            adConsumerLogDataMap[adPlace] = CopyOnWriteArrayList()
            adConsumerLogDataMap[adPlace]
        } else {
            adConsumerLogDataMap[adPlace]
        } ?: return
        // This must come before the event fields, because setPublicParameter clears the list and
        // puts the shared fields first.
        setPublicParameter(adConsumerLogDataList)
        val adListStr = formatCacheAdList(concurrencyAdList)
        adConsumerLogDataList.add(
            Kv(
               AD_PLACE,
                adPlace
            )
        )
        var emptyLogTypeTemp = emptyLogType
        // A userId of 0 turns NO_CACHE into REGISTER_LOGIN_FAILED. As a result, NO_CACHE is only
        // uploaded for users with a nonzero id.
        if (emptyLogType == EmptyLogType.NO_CACHE && appPreferences.userId == 0) {
            emptyLogTypeTemp = EmptyLogType.REGISTER_LOGIN_FAILED
        }
        adConsumerLogDataList.add(
            Kv(
                EMPTY_LOG_TYPE,
                emptyLogTypeTemp.toString()
            )
        )
        // The ad-specific keys are added only when an ad was passed in. A null ad reaches this
        // point only for NO_CACHE, REGISTER_LOGIN_FAILED or replenish events, and those uploads
        // lack these keys.
        if (concurrencyAd != null) {
            adConsumerLogDataList.add(
               Kv(
                    AD_UNIT_ID,
                    concurrencyAd.adUnit
                )
            )
            adConsumerLogDataList.add(
              Kv(
                    PRIORITY,
                    concurrencyAd.priority.toString()
                )
            )
            adConsumerLogDataList.add(
                Kv(
                    PRICE,
                    concurrencyAd.price.toString()
                )
            )
            adConsumerLogDataList.add(
                Kv(
                    CONSUMER_AD_TYPE,
                    adIntToAdType(concurrencyAd.adType)
                ))
            adConsumerLogDataList.add(
                Kv(
                    CONSUMER_REQUEST_AD_TYPE,
                    adIntToAdType(concurrencyAd.requestAdType)
                )
            )
            adConsumerLogDataList.add(
                Kv(
                    AD_OBJECT_ID,
                    concurrencyAd.ad_object_id
                )
            )
            adConsumerLogDataList.add(
                Kv(
                    WATERFALL_REQUEST_ID,
                    concurrencyAd.requestId
                )
            )
        }
        adConsumerLogDataList.add(
            Kv(
                CACHE_LIST_DETAIL,
            adListStr
            )
        )
        adConsumerLogDataList.add(
            Kv(
                CACHE_LIST_COUNT,
                concurrencyAdList.size.toString()
            )
        )
        // adType 2 is counted as reward video and adType 1 as interstitial. For cached adTypes [1,
        // 2, 2], the counts are 3 in total, 2 reward and 1 interstitial. Any other adType is
        // counted only in CACHE_LIST_COUNT.
        adConsumerLogDataList.add(
            Kv(
                CACHE_REWARD_VIDEO_LIST_COUNT,
                concurrencyAdList.filter {
                    it.adType == 2
                }.size.toString()
            )
        )
        adConsumerLogDataList.add(
            Kv(
                CACHE_INTERSTITIAL_LIST_COUNT,
                concurrencyAdList.filter {
                    it.adType == 1
                }.size.toString()
            )
        )
        adConsumerLogDataList.add(
            Kv(
                REPLENISH,
                if (isReplenish) "1" else "0"
            )
        )
        adConsumerLogDataList.forEach {
            "${it.key}:${it.value}"
        }
        // The list is uploaded under the consumer event names, and the completion callback is
        // empty.
        BackgroundApp.backgroundApp.logUploadManager.dealUploadLog(adConsumerLogDataList, "ad_consumer_log", "adConsumerLog", false) {

        }
        // Emptying the per-place list here leaves it clear for the next event at this place.
        adConsumerLogDataList.clear()
    }

    /**
     * Serializes the cache list to a JSON array. An empty list gives an empty string rather than
     * "[]". A JsonIOException gives the literal text "JsonIOException", so the event can still
     * upload. Any other exception propagates to the caller.
     */
    fun formatCacheAdList(concurrencyAdList: List<ConcurrencyAd>): String {
        return try {
            if (concurrencyAdList.isEmpty()) {
                ""
            } else {
                Gson().toJson(concurrencyAdList.toTypedArray(),Array<ConcurrencyAd>::class.java)
            }
        } catch (e: JsonIOException) {
            e.printStackTrace()
            "JsonIOException"
        }
    }

    @Synchronized
    fun logEvent(adLogDataKey: String) {
        // An unknown or already-logged key produces no output at all.
        val adLogData = getAdLogData(adLogDataKey) ?: return
        val adLogDataJson = Gson().toJson(adLogData)
        // This local JSON log runs before the upload check, so it appears even when uploading is
        // disabled. In that case the method returns before the removal at the end, and the entry
        // stays in the map.
        Logger.t("AdLog").json(adLogDataJson)
        if (!isAllowUploadLog) {
            return
        }
        val adLogDataList = CopyOnWriteArrayList<Kv>()
        setPublicParameter(adLogDataList)
        // adLogSubData is a list of groups, and flatten counts every sub-request across all
        // groups: [[a, b], [c]] gives 3. When adLogSubData is null, the nullable size becomes the
        // text "null".
        adLogDataList.add(
            Kv(
                TOTAL_REQUEST_SIZE,
                adLogData.adLogSubData?.flatten()?.size.toString()
            )
        )
        // is_load_success is compared with 0L for failures and 1L for successes. A sub-request
        // with any other value counts toward the total only.
        adLogDataList.add(
            Kv(
                FAILED_REQUEST_SIZE,
                adLogData.adLogSubData?.flatten()?.filter { it.is_load_success == 0L }?.size.toString()
            )
        )
        adLogDataList.add(
            Kv(
                SUCCEED_REQUEST_SIZE,
                adLogData.adLogSubData?.flatten()?.filter { it.is_load_success == 1L }?.size.toString()
            )
        )
        // The ad type is taken from the first sub-request of the first group. It is an empty
        // string if there is none.
        adLogDataList.add(
            Kv(
                CONSUMER_AD_TYPE,
                adLogData.adLogSubData?.firstOrNull()?.firstOrNull()?.ad_type?:""
            )
        )
        adLogDataList.add(
            Kv(
                DURATION,
                adLogData.duration.toString()
            )
        )
        adLogDataList.add(
            Kv(
                FIRST_AD_LOAD_DURATION,
                adLogData.first_ad_load_success_duration.toString()
            )
        )
        adLogDataList.add(
            Kv(
                WATERFALL_REQUEST_ID,
                adLogData.request_id
            )
        )
        adLogDataList.add(
            Kv(
                CACHE_LIST_STRING,
                adLogData.cacheListString
            )
        )
        adLogDataList.add(
            Kv(
                CACHE_INTERSTITIAL_AD_SIZE,
                adLogData.cache_interstitial_ad_size.toString()
            )
        )
        adLogDataList.add(
            Kv(
                CACHE_REWARD_AD_SIZE,
                adLogData.cache_reward_ad_size.toString()
            )
        )
        // The full serialized record is also sent, so fields not broken out above still reach the
        // upload.
        adLogDataList.add(
            Kv(
                AD_LOG,
                adLogDataJson
            )
        )
        adLogDataList.add(
            Kv(
                AD_LOG_DATA_KEY,
                adLogDataKey
            )
        )
        adLogDataList.forEach {
            "${it.key}:${it.value}"
        }
        BackgroundApp.backgroundApp.logUploadManager.dealUploadLog(adLogDataList, "ad_producer_log", "adProducerLog", false) {

        }
        // Removing the entry ends the record's lifecycle. Later update calls with this key do
        // nothing until initAdLogData runs again.
        adLogDataMap.remove(adLogDataKey)
    }

    /**
     * A null list is ignored. Because the list is cleared first, callers must call this before
     * adding their event-specific fields.
     */
    fun setPublicParameter(logKvList: CopyOnWriteArrayList<Kv>?) {
        if (logKvList == null) {
            return
        }
        logKvList.clear()
        val currentTime = System.currentTimeMillis()
        logKvList.add(Kv(LOG_TOGGLE_TIME, currentTime.toString()))
        logKvList.add(Kv(LOG_TOGGLE_TIME_FORMAT, currentTime.toDateTimeString()))
        logKvList.add(Kv("userId", appPreferences.userId.toString()))
        // If paramMap has no "app_version", toString on the null value uploads "null".
        logKvList.add(Kv("appVersion", BackgroundApp.backgroundApp.paramMap["app_version"].toString()))
        logKvList.add(Kv("device", "Android"))
        logKvList.add(Kv("deviceCode", Build.BOARD))
        logKvList.add(Kv("deviceName", Build.PRODUCT))
        logKvList.add(Kv("model", Build.MODEL))
        logKvList.add(Kv("hardWare", Build.HARDWARE))
        logKvList.add(Kv("oSBrand", Build.BRAND))
        logKvList.add(Kv("osVersion", Build.VERSION.RELEASE))
        logKvList.add(Kv("network", context.connectedType))
        var mac = ""
        // mac stays empty only when a NullPointerException is thrown. Any other exception
        // propagates out of this method.
        try {
            mac = NetworkUtils.getMacAddressFromIp(BackgroundApp.backgroundApp.context)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        logKvList.add(Kv("mac", mac))
        logKvList.add(Kv("channel", "google"))
        logKvList.add(Kv("region", logManager.country))
        // The screen field is added only on API 17 and above. On older devices the key is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            logKvList.add(Kv("screen", BackgroundApp.backgroundApp.context.getScreen()))
        }
        logKvList.add(Kv("androidId", appPreferences.deviceIdLazy.toString()))
        logKvList.add(Kv("bundleId", BackgroundApp.backgroundApp.context.packageName))
        logKvList.add(
            Kv(
                "local_ip",
                BackgroundApp.backgroundApp.appPref.localIp
            )
        )
    }


    /**
     * Like the other update methods, this silently does nothing when no record exists for the key.
     */
    fun updateCacheInterstitialAdSize(adLogDataKey: String, cacheInterstitialAdSize: Int) {
        getAdLogData(adLogDataKey)?.apply {
            this@apply.cache_interstitial_ad_size = cacheInterstitialAdSize
        }
    }

    fun updateCacheListString(adLogDataKey: String, cacheListSting: String) {
        getAdLogData(adLogDataKey)?.apply {
            this@apply.cacheListString = cacheListSting
        }
    }

    fun updateCacheRewardAdSize(adLogDataKey: String, cacheRewardAdSize: Int) {
        getAdLogData(adLogDataKey)?.apply {
            this@apply.cache_reward_ad_size = cacheRewardAdSize
        }
    }

    /**
     * The value -1L marks the duration as not yet recorded, so only the first successful load is
     * measured. The time is counted from total_start_time: a start at 1000 ms and a success at
     * 1450 ms record 450.
     */
    fun updateFirstAdLoadSuccessDuration(adLogDataKey: String) {
        val adLogData = getAdLogData(adLogDataKey)
        adLogData?.apply {
            // 只记录第一次广告加载成功耗时，后续刷新的广告耗时不记录
            if (this.first_ad_load_success_duration == -1L) {
                val first_ad_load_success_duration = System.currentTimeMillis() - total_start_time
                "first_ad_load_success_duration: $first_ad_load_success_duration"
                this.first_ad_load_success_duration = first_ad_load_success_duration
            }
        }
    }

    fun updateRequestId(adLogDataKey: String, requestId: String) {
        getAdLogData(adLogDataKey)?.apply {
            this@apply.request_id = requestId
        }
    }

    fun updateTotalIsLoadSuccess(adLogDataKey: String, isSuccess: Boolean) {
        getAdLogData(adLogDataKey)?.apply {
            this@apply.total_is_load_success = if (isSuccess) 1 else 0
        }
    }

    /**
     * This overwrites duration with the failure time. A null failedInfo keeps any earlier failure
     * text.
     */
    fun updateTotalLoadFailedTime(adLogDataKey: String, failedInfo: String?) {
        getAdLogData(adLogDataKey)?.apply {
            this.total_load_failed_time = System.currentTimeMillis() - total_start_time
            this.duration =  this.total_load_failed_time
            if (failedInfo != null) {
                this.total_request_failed_info = failedInfo
            }
        }
    }

    /**
     * duration is shared with the failed and timeout updates, so whichever of these three runs
     * last decides the uploaded duration.
     */
    fun updateTotalLoadSucceedTime(adLogDataKey: String) {
        getAdLogData(adLogDataKey)?.apply {
            this.total_load_succeed_time = System.currentTimeMillis() - total_start_time
            this.duration = this.total_load_succeed_time
        }
    }

    /**
     * This sets the baseline for every elapsed-time update, so it must run before those updates.
     * Otherwise they subtract the record's initial start time.
     */
    fun updateTotalStartTime(adLogDataKey: String) {
        getAdLogData(adLogDataKey)?.apply {
            this.total_start_time = System.currentTimeMillis()
        }
    }
    /**
     * The failure text is replaced with "request timeout", overwriting any earlier failedInfo.
     */
    fun updateTotalTimeoutTime(adLogDataKey: String) {
        getAdLogData(adLogDataKey)?.apply {
            this.total_timeout_time = System.currentTimeMillis() - total_start_time
            this.duration =  this.total_timeout_time
            this.total_request_failed_info = "request timeout"
        }
    }
}

/**
 * 获取时间，格式“yyyy-MM-dd HH:mm:ss”
 * @return 格式化后的时间String，失败时为空串
 */
fun Long.toDateTimeString(): String {
    // The string stays empty if formatting throws, so callers receive "" rather than an exception.
    var timeString: String = ""
    val pattern = "yyyy-MM-dd HH:mm:ss"

    try {
        // SimpleDateFormat uses the device's default time zone, while Locale.ENGLISH keeps the
        // digits and separators fixed. For example, 0L in a UTC zone gives "1970-01-01 00:00:00".
        val format = SimpleDateFormat(pattern, Locale.ENGLISH)
        timeString = format.format(this)
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
    return timeString
}
