/*
 * Collects the telemetry for one VPN connection attempt as an ordered list of key/value pairs,
 * along with the sequence of steps taken, and hands both to the background log uploader. start()
 * opens an attempt: it resets the list to device defaults, stamps the start time and sets the path
 * to "start". setStartGetSessionTime() and getSession() time the session fetch. The first of
 * connectOn(), connectError() or connectTimeout() closes the attempt and records its duration and
 * outcome; later calls to any of these timing methods are ignored until the next start(). upload()
 * fills the remaining fields through buildFinalLog() and passes logKvList on.
 */
package fast.free.vpn.unblock.speedvpn.log

import android.content.Context
import android.os.Build

import com.dralarex.shadowsocks.repo.model.Kv

import com.dralarex.shadowsocks.log.ConnectLogManager
import com.dralarex.shadowsocks.network.ApiConstants
import com.github.kr328.clash.service.BackgroundApp
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.utils.emptyMutableList
import fast.free.vpn.unblock.speedvpn.utils.languageTAG
import fast.free.vpn.unblock.speedvpn.utils.NetworkUtils
import fast.free.vpn.unblock.speedvpn.utils.connectedType
import com.github.kr328.clash.service.util.getCountryCode
import fast.free.vpn.unblock.speedvpn.utils.getScreen

import java.text.SimpleDateFormat
import java.util.Locale

import unnamed.logd

class LogManager(
    val context: Context,
    val appPreferences: AppPreferences
) {
    companion object {
        const val ALL_CHECK_LIST_SIZE = "all_check_list_size"
        const val ACTION_PATH = "actionPath"
        const val ANDROID_ID = "androidId"
        const val APP_VERSION = "appVersion"
        const val BUNDLE_ID = "bundleId"
        const val CHANNEL = "channel"
        const val CHECKVPN_CONNECTION_DURATION = "checkvpn_connection_duration"
        const val CHECKVPN_CONNECTION_ERROR_MSG = "checkvpn_connection_error_msg"
        const val CHECK_FAILED_LIST_SIZE = "check_failed_list_size"
        const val CHECK_SUCCESS_LIST_SIZE = "check_success_list_size"
        const val CHECK_VPN = "checkVpn"
        const val CONNECT_MODE = "connectMode"
        const val DEVICE = "device"
        const val DEVICE_CODE = "deviceCode"
        const val DEVICE_NAME = "deviceName"
        const val DURATION = "duration"
        const val EXCLUDE_LIST = "exclude_list"
        const val FACEBOOK_INFO = "facebook-info"
        const val LINK_STATUS = "linkStatus"
        const val FACEBOOK_RESULT = "facebook-result"
        const val GET_SESSION = "getSession"
        const val FACEBOOK_TIME = "facebook-time"
        const val GOOGLE_INFO = "google-info"
        const val GOOGLE_RESULT = "google-result"
        const val GOOGLE_TIME = "google-time"
        const val HARD_WARE = "hardWare"
        const val HOST = "host"
        const val CONNECT_ERROR_TIMEOUT = "connect-error-timeout"
        const val CONNECT_ON = "connect-on"
        const val KILL_SWITCH = "killSwitch"
        const val LANGUAGE = "language"
        const val LOAD_LINE_LIST_FAILED_INFO = "load_line_list_failed_info"
        const val LOCAL_IP = "local_ip"
        const val MAC = "mac"
        const val METHOD = "method"
        const val MODEL = "model"
        const val NETWORK = "network"
        const val SYSTEM_VER = "systemVer"
        const val OS_BRAND = "oSBrand"
        const val CONNECT_ERROR = "connect-error"
        const val OS_VERSION = "osVersion"
        const val REGION = "region"
        const val SCREEN = "screen"
        const val IS_VIP = "isVIP"
        const val SELECT_REGION = "selectRegion"
        const val START = "start"
        const val IS_START_LOAD_LINE_LIST = "is_start_load_line_list"
        const val IS_LOAD_LINE_LIST_SUCCESS = "is_load_line_list_success"
        const val IS_START_LINE_CHECK = "is_start_line_check"
        const val STRATEGY = "strategy"
        const val SERVER_IP = "server_ip"
        const val SERVER_NAME = "server_name"
        const val USER_ID = "userId"
        const val CONNECT_START = "connect-start"
        const val CONNECT_SUCCESS = "connect-success"
        const val CONNECT_START_TIME = "connect_start_time"
        const val CONNECT_START_TIME_FORMAT = "connect_start_time_format"
        const val CONTENT_LENGTH = "content_length"
    }

    /**
     * buildFinalLog() writes this value both raw and formatted, then sets it back to 0, so each
     * value is reported once.
     */
    var connectStartTime = 0L

    private var startTimestamp = 0L
    private var endConnectSuccess = 0L
    private var startSessionTimestamp = 0L
    private var endSessionTimestamp = 0L
    /**
     * True from start() until the first outcome callback. Every session and outcome method checks
     * it, so only one outcome is recorded per attempt.
     */
    var isStartConnectFlow = false
        private set

    // 记录的kv字段列表
    val logKvList = emptyMutableList<Kv>()

    //记录已执行的路径
    val actionPathSet = mutableSetOf<String>()

    /**
     * Uses the stored code unless it is null, empty or "unknown" in any letter case; in those
     * cases the code comes from context.getCountryCode().
     */
    val country: String
        get() {
            val country = appPreferences.countryCode
            logd(
                "testgetLocalIp",
                "getCountry:$country"
            )
            if (country.isNullOrEmpty() || country.equals("unknown", true)) {
                return context.getCountryCode()
            } else {
                return country.toString()
            }
        }

    val actionPath: String
        get() = actionPathSet.joinToString("->")

    /**
     * Fills the list at construction, so updateKv() and upload() have the default fields even
     * before the first start().
     */
    init {
        resetKvList()
    }

    /**
     * Builds a fresh default list on each reset. Device fields come from Build, and empty strings
     * are placeholders filled in later. HOST is the first base API URL, or empty if there is none.
     */
    fun initKvList() = listOf(
        Kv(ACTION_PATH, ""),
        Kv(ANDROID_ID, appPreferences.deviceIdLazy.toString()),
        Kv(APP_VERSION, "2.0.2"),
        Kv(BUNDLE_ID, context.packageName),
        Kv(CHANNEL, "google"),
        Kv(CONNECT_ON, ""),
        Kv(GET_SESSION, ""),
        Kv(DURATION, ""),
        Kv(CONNECT_MODE, ""),
        Kv(DEVICE, "Android"),
        Kv(DEVICE_CODE, Build.BOARD),
        Kv(DEVICE_NAME, Build.PRODUCT),
        Kv(HARD_WARE, Build.HARDWARE),
        Kv(
            HOST, ApiConstants.BASE_API_URL.firstOrNull() ?: ""
        ),
        Kv(LANGUAGE, languageTAG()),
        Kv(LINK_STATUS, ""),
        Kv(LOCAL_IP, ""),
        Kv(MAC, ""),
        Kv(MODEL, Build.MODEL),
        Kv(NETWORK, ""),
        Kv(OS_BRAND, Build.BRAND),
        Kv(OS_VERSION, Build.VERSION.RELEASE),
        Kv(SYSTEM_VER, Build.VERSION.SDK_INT.toString()),
        Kv(SCREEN, context.getScreen()),
        Kv(SERVER_IP, ""),
        Kv(SERVER_NAME, ""),
        Kv(STRATEGY, ""),
        Kv(SELECT_REGION, ""),
        Kv(USER_ID, ""),
        Kv(
            METHOD, ""
        )
    )

    /**
     * Ignored outside an attempt. Call it before getSession(), which subtracts this stamp.
     */
    fun setStartGetSessionTime() {
        if (!isStartConnectFlow) return
        startSessionTimestamp = System.currentTimeMillis()
    }

    /**
     * Records the session fetch time in milliseconds. It also stores endSessionTimestamp, which
     * connectOn() later uses as its baseline.
     */
    fun getSession() {
        if (!isStartConnectFlow) return
        endSessionTimestamp = System.currentTimeMillis()
        updateKv(GET_SESSION, (endSessionTimestamp - startSessionTimestamp).toString())
        actionPathSet.add(GET_SESSION)
    }

    /**
     * The flag is set before resetting so the attempt is open immediately. Clearing the path drops
     * the previous attempt's steps.
     */
    fun start() {
        this.isStartConnectFlow = true
        resetKvList()
        startTimestamp = System.currentTimeMillis()
        actionPathSet.clear()
        actionPathSet.add("start")
    }

    /**
     * 连接超时的回调
     * @param isApiTimeout 是否 api 调用超时
     */
    fun connectTimeout(isApiTimeout: Boolean = false) {
        // Clearing the flag right after the check means a later connectError() or connectOn() for
        // the same attempt records nothing.
        if (!isStartConnectFlow) return
        isStartConnectFlow = false
        updateDuration()
        actionPathSet.add(CONNECT_ERROR_TIMEOUT)
        updateKv(
            CHECKVPN_CONNECTION_ERROR_MSG,
            if (isApiTimeout) "api connect timeout" else "openvpn connect check timeout"
        )
    }

    /**
     * VPN 连接异常的回调
     */
    fun connectError(errorMsg: String) {
        if (!isStartConnectFlow) return
        isStartConnectFlow = false
        updateDuration()
        actionPathSet.add(CONNECT_ERROR)
        updateKv(CHECKVPN_CONNECTION_ERROR_MSG, errorMsg)
    }

    fun connectOn() {
        if (!isStartConnectFlow) return
        isStartConnectFlow = false
        // Measured from the end of the session fetch, not from start(). For example, a session
        // ending at 10000 and a connection at 12500 gives CONNECT_ON "2500". If getSession() did
        // not run in this attempt, the baseline is the previous stamp or 0.
        val time = System.currentTimeMillis() - endSessionTimestamp
        updateDuration()
        updateKv(LINK_STATUS, "1")
        updateKv(CONNECT_ON, time.toString())
        actionPathSet.add(CONNECT_ON)
    }

    /**
     * Creates a new formatter on every call; DateFormat.format accepts the Long as a Number. Any
     * exception is printed and gives "".
     */
    fun toDateTimeString(time: Long): String {
        return try {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            simpleDateFormat.format(time)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 汇总最终日志的各个字段
     */
    fun buildFinalLog() {
        // REGION, CONNECT_START_TIME and CONNECT_START_TIME_FORMAT are not in the defaults, so the
        // first call after a reset appends them at the end of the list.
        updateKv(ACTION_PATH, actionPath)
        updateKv(USER_ID, appPreferences.userId.toString())
        updateKv(NETWORK, context.connectedType.toString())
        updateKv(MAC, NetworkUtils.getMacAddressFromIp(context))
        updateKv(REGION, country)
        updateKv(CONNECT_START_TIME, connectStartTime.toString())
        updateKv(CONNECT_START_TIME_FORMAT, toDateTimeString(connectStartTime))
        connectStartTime = 0L
    }

    /** Completes the attempt's log and uploads it to the connection log store. */
    fun upload() {
        buildFinalLog()
        // The list object itself is passed, and a later start() clears and refills that same
        // object.
        BackgroundApp.backgroundApp.logUploadManager.dealUploadLog(logKvList, ConnectLogManager.CLIENT_CONNECT_LOG, "connectLog")
    }

    /**
     * Elapsed milliseconds since start(); called by each outcome callback before it adds its path
     * step.
     */
    fun updateDuration() {
        val time = System.currentTimeMillis() - startTimestamp
        updateKv(DURATION, time.toString())
    }

    fun resetKvList() {
        logKvList.clear()
        logKvList.addAll(initKvList())
        // Link status defaults to "0" and connectOn() sets it to "1", so a closed attempt that did
        // not connect keeps "0".
        updateKv(LINK_STATUS, "0")
    }

    object Strategy {
        const val auto = "auto"
        const val current = "current"
    }

    /**
     * Linear search for the first entry with the key; the value is overwritten if found, otherwise
     * a new pair is appended.
     */
    fun updateKv(
        key: String,
        value: String
    ) {
        val kv = logKvList.firstOrNull { it.key == key }
        if (kv == null) logKvList.add(Kv(key, value))
        else kv.value = value
    }
}
