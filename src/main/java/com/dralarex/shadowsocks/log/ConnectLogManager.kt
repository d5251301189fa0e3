/*
 * Builds the key-value list for one bandwidth log entry and hands it to LogUploadManager.
 * setTraffic or setTrafficForOpenVPN first empties logKvList, refills it with device and app
 * parameters from setPublicParameter, then appends the session values, and each returns this so
 * upload() can be chained. upload() sends the list under the BANDWIDTH_STORE log store and the
 * Key.bandwidthLog cache key, and clears the collected OpenVPN traffic info once that entry is
 * accepted. Because the list is a shared field, a setter call made between another setter and
 * upload() replaces what upload() sends.
 */
package com.dralarex.shadowsocks.log

import android.os.Build
import com.google.gson.Gson
import com.dralarex.shadowsocks.FobSs
import com.dralarex.shadowsocks.database.TrafficUploadInfo
import com.dralarex.shadowsocks.pref.AppPreferences
import com.dralarex.shadowsocks.pref.Key
import com.dralarex.shadowsocks.repo.ApiService
import com.dralarex.shadowsocks.repo.model.Kv
import com.dralarex.shadowsocks.utils.getCountryCode
import com.dralarex.shadowsocks.utils.getScreen
import java.util.concurrent.CopyOnWriteArrayList

class ConnectLogManager(
    private val apiService: ApiService,
    private val gson: Gson,
    private val appPreferences: AppPreferences,
    private val logUploadManager: LogUploadManager
) {

    /**
     * Rebuilt by each setter and read by upload(); being copy-on-write, it can be iterated by
     * another thread while it is cleared or appended to without a ConcurrentModificationException.
     */
    val logKvList: CopyOnWriteArrayList<Kv> = CopyOnWriteArrayList()

    /**
     * Uses the stored country code unless it is null, empty or "unknown" in any letter case, so
     * "UNKNOWN" also falls back to the code read through the application context.
     */
    private fun getCountry() =
        appPreferences.countryCode.let {
            if (it.isNullOrEmpty() || "unknown".equals(it, true)) {
                FobSs.sContext.getCountryCode()
            } else {
                it
            }
        }

    /**
     * Clearing before refilling is what keeps repeated setter calls from piling up duplicate keys.
     */
    private fun initTraffic() {
        logKvList.clear()
        setPublicParameter()
    }

    /**
     * Appends without clearing, so calling it directly on a filled list adds a second copy of each
     * public key.
     */
    fun setPublicParameter() {
        // Values go through string templates, so a null user id or a missing app_version entry is
        // sent as the text "null".
        logKvList.add(Kv(USER_ID, "${appPreferences.userId}"))
        logKvList.add(Kv(APP_VERSION, "${FobSs.mParamMap["app_version"]}"))
        logKvList.add(Kv(DEVICE, "Android")) //设备类型（Andoid or IOS）
        logKvList.add(Kv(DEVICE_CODE, Build.BOARD))
        logKvList.add(Kv(DEVICE_NAME, Build.PRODUCT)) // 设备名
        logKvList.add(Kv(MODEL, Build.MODEL))  // model
        logKvList.add(Kv(HARD_WARE, Build.HARDWARE))  // 硬件信息
        logKvList.add(Kv(OS_BRAND, Build.BRAND))
        logKvList.add(Kv(OS_VERSION, Build.VERSION.RELEASE))
        // Network, mac and local_ip are always sent, but with empty values.
        logKvList.add(Kv(NETWORK, ""))
        logKvList.add(Kv(MAC, ""))  // mac地址
        logKvList.add(Kv(CHANNEL, "google"))  // 渠道
        logKvList.add(Kv(REGION, getCountry()))  // 地区
        // Screen size is only added on API 17 and above, so older devices send 16 public entries
        // instead of 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            logKvList.add(Kv(SCREEN, FobSs.sContext.getScreen())) // 分辨率
        logKvList.add(Kv(ANDROID_ID, "${appPreferences.deviceIdLazy}"))
        logKvList.add(Kv(BUNDLE_ID, FobSs.sContext.packageName))
        logKvList.add(Kv(LOCAL_IP, ""))  // 本地网络ip
    }


    /**
     * Public entries come first, then nine traffic entries; on API 17+ the list ends up with 17 +
     * 9 = 26 entries.
     */
    fun setTraffic(info: TrafficUploadInfo): ConnectLogManager {
        initTraffic()
        //serverIp
        logKvList.add(Kv("serverIP", info.serverIP))
        // 连接时速度峰值
        logKvList.add(Kv("topUpload", info.topUpload))
        // 连接中上行中位数
        logKvList.add(Kv("medianUpload", info.medianUpload))
        // 连接时速度峰值
        logKvList.add(Kv("topDownload", info.topDownload))
        // 连接中下行中位数
        logKvList.add(Kv("medianDownload", info.medianDownload))
        // 总上传流量
        logKvList.add(Kv("uploadTotal", info.uploadTotal))
        // 总下载流量
        logKvList.add(Kv("downloadTotal", info.downloadTotal))
        logKvList.add(Kv("logTime", info.logTime))
        // 连接时间
        logKvList.add(Kv(DURATION, info.duration))

        return this
    }

    /**
     * Adds only log time and duration after the public entries, giving 17 + 2 = 19 entries on API
     * 17+.
     */
    fun setTrafficForOpenVPN(info: TrafficUploadInfo): ConnectLogManager {
        initTraffic()
        logKvList.add(Kv("logTime", info.logTime))
        // 连接时间
        logKvList.add(Kv(DURATION, info.duration))

        return this
    }

    /**
     * The callback is passed as finalUploadCb, so it runs only after the new entry itself
     * succeeds, not after a resent cached one.
     */
    fun upload() {
        logUploadManager.dealUploadLog(
            logKvList,
            BANDWIDTH_STORE,
            Key.bandwidthLog,
            finalUploadCb = {
                FobSs.ovTrafficCollectManager.clearTrafficInfo()
            }
        )
    }

    /**
     * The first group holds the keys setPublicParameter writes; DURATION and BANDWIDTH_STORE are
     * also used here.
     */
    companion object {

        // normal public parameter
        const val USER_ID = "userId"
        const val APP_VERSION = "appVersion"
        const val DEVICE = "device"
        const val DEVICE_CODE = "deviceCode"
        const val DEVICE_NAME = "deviceName"
        const val MODEL = "model"
        const val HARD_WARE = "hardWare"
        const val OS_BRAND = "oSBrand"
        const val OS_VERSION = "osVersion"
        const val NETWORK = "network"
        const val MAC = "mac"
        const val CHANNEL = "channel"
        const val REGION = "region"
        const val SCREEN = "screen"
        const val ANDROID_ID = "androidId"
        const val BUNDLE_ID = "bundleId"
        const val LOCAL_IP = "local_ip"

        // session
        const val GET_SESSION = "getSession"
        const val CHECK_VPN = "checkVpn"
        const val ACTION_PATH = "actionPath" // 页面路径

        //这个地方用下面这个连接状态
        const val CONNECT_ON = "connect-on"// 连接状态
        const val CONNECT_START = "connect-start" // 开始发起连接请求
        const val CONNECT_SUCCESS = "connect-success" // 连接成功
        const val CONNECT_ERROR = "connect-error"  // 连接失败
        const val CONNECT_ERROR_TIMEOUT = "connect-error-timeout"  // 连接-超时失败


        // Common Statistics Parameters
        const val CONNECT_MODE = "connectMode" // 连接模式
        const val SERVER_IP = "server_ip" // 服务器 ip
        const val SERVER_NAME = "server_name" // 服务器 名称
        const val IS_VIP = "isVIP" // 是否vip
        const val STRATEGY = "strategy" // Go 到登陆推荐策略
        const val SELECT_REGION = "selectRegion" // 手动选择的region
        const val HOST = "host"
        const val KILL_SWITCH = "killSwitch"
        const val LINK_STATUS = "linkStatus"
        const val LANGUAGE = "language"
        const val START = "start"
        const val DURATION = "duration"

        // Statistics Log Store
        const val CLIENT_CONNECT_LOG = "client_connect_log" // 链接日志
        const val BANDWIDTH_STORE = "client_bandwidth" // 链接流量信息
        const val AD_CONSUMER_LOG = "ad_consumer_log" // 广告对账单
        const val AD_PRODUCER_LOG = "ad_producer_log" // 广告对账单

        //连接之前检测ip和端口的连接情况
        const val CHECKVPN_CONNECTION_DURATION = "checkvpn_connection_duration"
        const val CHECKVPN_CONNECTION_ERROR_MSG = "checkvpn_connection_error_msg"

        const val SYSTEM_VER = "systemVer"
    }
}
