/*
 * Persists the app's settings, ad counters, connection state and login data as key-value entries
 * in a DPreference store named after the package plus "_app_preferences". Each property maps to
 * one key through a getter and setter pair, so every read and write goes to the store and nothing
 * is held in memory except deviceIdLazy. A few properties behave differently. deviceId creates and
 * saves an id on its first read. token is saved with the tokenType prefix added at write time.
 * userName and password pass through Parser encryption, and some getters ignore what their setters
 * save.
 */
package fast.free.vpn.unblock.speedvpn.preferences

import android.content.Context
import android.text.TextUtils

import fast.free.vpn.unblock.speedvpn.BuildEnv
import fast.free.vpn.unblock.speedvpn.repo.model.getDefaultConnectBaseConfigAuto
import fast.free.vpn.unblock.speedvpn.repo.model.getDefaultConnectBaseConfigSelect
import com.tordevio.core.util.MyDeviceIdUtil
import fast.free.vpn.unblock.speedvpn.utils.Parser

import me.dozen.dpreference.DPreference

/**
 * Only the key strings tie a property to its stored data. Some keys differ from their property
 * names, such as "protoConnectV3", "selectLanguage" and "isNeedUpdateLocalIpV2". Changing a key
 * makes existing saved values unreachable, so the getter falls back to its default. context is
 * also used to generate deviceId, and parser encrypts and decrypts userName and password.
 */
class AppPreferences(val context: Context, val parser: Parser) : DPreference(context, context.packageName + "_app_preferences") {

    /**
     * Reads as an empty string until a value is written, so callers cannot tell an unset value
     * from an empty one.
     */
    var remoteConfig: String
        get() = getPrefString("remote_config", "")
        set(value) = setPrefString("remote_config", value)

    /**
     * Evaluated once, on first access, by reading deviceId, which may generate and save an id.
     * Later writes to deviceId are not reflected here for the life of this instance.
     */
    val deviceIdLazy: String? by lazy {
        deviceId
    }

    // 为空时生成新的 UUID 并保存
    var deviceId: String?
        get() {
            var prefString: String? = getPrefString("deviceId", "")
            // TextUtils.isEmpty is true for both null and "", so either case leads to a new id.
            if (TextUtils.isEmpty(prefString)) {
                prefString = MyDeviceIdUtil.getUUID(context)
                // Assigning through the setter saves the generated id. The next read then returns
                // the same value instead of generating another one.
                deviceId = prefString
            }
            return prefString
        }
        set(value) = setPrefString("deviceId", value)

    var adsConfig: String
        get() = getPrefString("adsConfig", "").toString()
        set(value) = setPrefString("adsConfig", value)

    //广告额外属性ID
    var adsExtId: String
        get() = getPrefString("adsExtId", "")
        set(value) = setPrefString("adsExtId", value)

    /**
     * Unset timestamps and counts in this group read as 0, because 0 is the default passed to each
     * getter.
     */
    var adLimitTimestamp: Long
        get() = getPrefLong("adLimitTimestamp", 0L)
        set(value) = setPrefLong("adLimitTimestamp", value)
    var adLimitTime: Int
        get() = getPrefInt("adLimitTime", 0)
        set(value) = setPrefInt("adLimitTime", value)
    var adsRemainTime: Int
        get() = getPrefInt("adsRemainTime", 0)
        set(value) = setPrefInt("adsRemainTime", value)

    /**
     * Defaults to true when nothing has been stored.
     */
    var isBidding: Boolean
        get() = getPrefBoolean("isBidding", true)
        set(value) = setPrefBoolean("isBidding", value)

    //连接对象
    var connectedLineId: Int
        get() = getPrefInt("connectedLineId", -10000)
        set(value) = setPrefInt("connectedLineId", value)

    //连接时所使用的proto
    var protoConnected: String
        get() = getPrefString("protoConnected", "").toString()
        set(value) = setPrefString("protoConnected", value)

    //最后要连接所使用的proto
    var protoConnect: String
        get() = getPrefString("protoConnectV3", "auto").toString()
        set(value) = setPrefString("protoConnectV3", value)

    //选中对象
    var lineId: Int
        get() = getPrefInt("lineId", -10000)
        set(value) = setPrefInt("lineId", value)

    //请求host和ip的信息
    var domainIpList: String
        get() = getPrefString("domainIpList", "").toString()
        set(value) = setPrefString("domainIpList", value)

    var boostSession: String
        get() = getPrefString("boostSession", "").toString()
        set(value) = setPrefString("boostSession", value)

    var doMainTest: String
        get() = getPrefString("doMainTest", "")
        set(value) = setPrefString("doMainTest", value)

    var myUuid: String
        get() = getPrefString("MY_UUID", "")
        set(value) = setPrefString("MY_UUID", value)

    //上次vpn的状态
    var lastState: Int
        get() = getPrefInt("lastState", 0)
        set(value) = setPrefInt("lastState", value)

    //高速
    var isHighSpeed: Boolean
        get() = getPrefBoolean("isHighSpeed", true)
        set(value) = setPrefBoolean("isHighSpeed", value)

    /**
     * The default 2 * 60 * 60 * 1000L works out to 7,200,000, which is two hours if read as
     * milliseconds. The L suffix makes the product a Long to match getPrefLong.
     */
    var firstLocalRewardTime: Long
        get() = getPrefLong("firstLocalRewardTime", 2 * 60 * 60 * 1000L)
        set(value) = setPrefLong("firstLocalRewardTime", value)

    var serverName: String
        get() = getPrefString("serverName", "").toString()
        set(value) = setPrefString("serverName", value)

    /**
     * Reads -10001 until written. This differs from the -10000 default that lineId and
     * connectedLineId return.
     */
    var channelId: Int
        get() = getPrefInt("channelId", -10001)
        set(value) = setPrefInt("channelId", value)


    /**
     * Defaults in this group: interstitialNumber is 3, and interstitialNumberOut, rewardNumber and
     * rewardNumberOut are each 1.
     */
    var interstitialNumber: Int
        get() = getPrefInt("interstitialNumber", 3)
        set(value) = setPrefInt("interstitialNumber", value)

    var interstitialNumberOut: Int
        get() = getPrefInt("interstitialNumberOut", 1)
        set(value) = setPrefInt("interstitialNumberOut", value)

    var rewardNumber: Int
        get() = getPrefInt("rewardNumber", 1)
        set(value) = setPrefInt("rewardNumber", value)

    var rewardNumberOut: Int
        get() = getPrefInt("rewardNumberOut", 1)
        set(value) = setPrefInt("rewardNumberOut", value)

    var rewardTime: Long
        get() = getPrefLong("rewardTime", 0L)
        set(value) = setPrefLong("rewardTime", value)

    var isVideoAdsMax: Boolean
        get() = getPrefBoolean("isVideoAdsMax", false)
        set(value) = setPrefBoolean("isVideoAdsMax", value)

    /**
     * Returns 10000 when unset. The unit is not fixed by this class.
     */
    var rewardAdLoadTime: Int
        get() = getPrefInt("rewardAdLoadTime", 10000)
        set(value) = setPrefInt("rewardAdLoadTime", value)

    //控制时候需要弹广告，写入不会被保存
    var isNeedShowAds: Boolean
        get() = getPrefBoolean("isNeedShowAds", true)
        set(value) {}

    var isNeedShowGuide: Boolean
        get() = getPrefBoolean("isNeedShowGuide", false)
        set(value) = setPrefBoolean("isNeedShowGuide", value)
    /**
     * The stored key ends in "V2", so values saved under any other key name are not read here.
     */
    var isNeedUpdateLocalIp: Boolean //判断是否需要更新ip
        get() = getPrefBoolean("isNeedUpdateLocalIpV2", true)
        set(value) = setPrefBoolean("isNeedUpdateLocalIpV2", value)
    var isNeedPollAds: Boolean //是否需要轮询广告图
        get() = getPrefBoolean("isNeedPollAds", true)
        set(value) = setPrefBoolean("isNeedPollAds", value)

    var connectedIp: String
        get() = getPrefString("connectedIp", "")
        set(value) = setPrefString("connectedIp", value)
    /**
     * When the key has never been written, getDefaultConnectBaseConfigSelect() is called on every
     * read to supply the value.
     */
    var connectBaseConfigSelect: String
        get() = getPrefString("connectBaseConfigSelect", getDefaultConnectBaseConfigSelect())
        set(value) = setPrefString("connectBaseConfigSelect", value)

    // 读取时总是返回默认配置，保存的值不会被读取
    var connectBaseConfigAuto: String
        get() = getDefaultConnectBaseConfigAuto()
        set(value) = setPrefString("connectBaseConfigAuto", value)

    var connectionStartTime: Long
        get() = getPrefLong("connectionStartTime", 0L)
        set(value) = setPrefLong("connectionStartTime", value)

    var startConnectTime: Long
        get() = getPrefLong("startConnectTime", 0L)
        set(value) = setPrefLong("startConnectTime", value)

    var localIp: String
        get() = getPrefString("localIp", "").toString()
        set(value) = setPrefString("localIp", value)

    var countryCode: String
        get() = getPrefString("countryCode", "")
        set(value) = setPrefString("countryCode", value)

    var userId: Int
        get() = getPrefInt("userId", 0)
        set(value) = setPrefInt("userId", value)

    /**
     * Kept under its own key, separate from connectedIp. This class never keeps the two in sync.
     */
    var getConnectedIp: String
        get() = getPrefString("getConnectedIp", "")
        set(value) = setPrefString("getConnectedIp", value)

    //智能连接最大优先服务器个数
    var autoConnectMaxLines: Int
        get() = getPrefInt("autoConnectMaxLines", 3)
        set(value) = setPrefInt("autoConnectMaxLines", value)

    /**
     * Stored as a single string. How ids are joined and split is left to callers.
     */
    var badLineIds: String
        get() = getPrefString("badLineIds", "")
        set(value) = setPrefString("badLineIds", value)

    //    是否是内部app改写路由规则
    var isProxyApps: Boolean
        get() = true
        set(value) = setPrefBoolean("isProxyApps", value)

    /**
     * Defaults to true, so all apps count as proxied until this is set to false.
     */
    var isProxyAllApps: Boolean
        get() = getPrefBoolean("isProxyAllApps", true)
        set(value) = setPrefBoolean("isProxyAllApps", value)

    var proxyApps: String
        get() = getPrefString("proxyApps", "")
        set(value) = setPrefString("proxyApps", value)

    //    改写app的路由规则
    var proxyRulesAppDirect: String
        get() = getPrefString("proxyRulesAppDirect", "").toString()
        set(value) = setPrefString("proxyRulesAppDirect", value)

    /**
     * Stored under "selectLanguage", and reads "en" when nothing has been saved.
     */
    var selectCode: String
        get() = getPrefString("selectLanguage", "en")
        set(value) = setPrefString("selectLanguage", value)

    var isFirstInitAppProxyPage: Boolean
        get() = getPrefBoolean("isFirstInitAppProxyPage", true)
        set(value) = setPrefBoolean("isFirstInitAppProxyPage", value)

    var customProxyApps: String
        get() = getPrefString("customProxyApps", "")
        set(value) = setPrefString("customProxyApps", value)
    var disableProxyApps: String
        get() = getPrefString("disableProxyApps", "")
        set(value) = setPrefString("disableProxyApps", value)

    //    更多设置store
    var isProxyAppsBypass: Boolean
        get() = getPrefBoolean("isProxyAppsBypass", false)
        set(value) = setPrefBoolean("isProxyAppsBypass", value)
    var isShowNotification: Boolean
        get() = getPrefBoolean("isShowNotification", true)
        set(value) = setPrefBoolean("isShowNotification", value)
    var isUDPGts: Boolean
        get() = getPrefBoolean("isUDPGts", false)
        set(value) = setPrefBoolean("isUDPGts", value)
    var isSsUdpRelay: Boolean
        get() = getPrefBoolean("isSsUdpRelay", true)
        set(value) = setPrefBoolean("isSsUdpRelay", value)
    var isShowNotificationSpeed: Boolean
        get() = getPrefBoolean("isShowNotificationSpeed", false)
        set(value) = setPrefBoolean("isShowNotificationSpeed", value)
    var isConnectWhenStart: Boolean
        get() = getPrefBoolean("isConnectWhenStart", false)
        set(value) = setPrefBoolean("isConnectWhenStart", value)
    var isAppBackground: Boolean
        get() = getPrefBoolean("isAppBackground", false)
        set(value) = setPrefBoolean("isAppBackground", value)

    /**
     * The default is chosen at read time, only when nothing is stored: "silent" if
     * BuildEnv.isRelease() is true, otherwise "debug".
     */
    var logLevel: String
        get() = getPrefString("logLevel", if (BuildEnv.isRelease()) "silent" else "debug")
        set(value) = setPrefString("logLevel", value)

    var oneHourCountDownTime: Long
        get() = getPrefLong("oneHourCountDownTime", 0L)
        set(value) = setPrefLong("oneHourCountDownTime", value)

    var isDisconnectingOpenVPN: Boolean
        get() = getPrefBoolean("isDisconnectingOpenVPN", false)
        set(value) = setPrefBoolean("isDisconnectingOpenVPN", value)

    /**
     * Each write replaces the whole log string, so any appending has to be done by the caller
     * before setting it.
     */
    var connectionLog: String
        get() = getPrefString("connectionLog", "")
        set(value) = setPrefString("connectionLog", value)

    //    show fullscreen ad in channel list page timestamp
    var showedFullScreenAdInChannelListPageTimestamp: Long
        get() = getPrefLong("showedFullScreenAdInChannelListPageTimestamp", 0L)
        set(value) = setPrefLong("showedFullScreenAdInChannelListPageTimestamp", value)

    //    app to background timestamp
    var appToBackgroundTimestamp: Long
        get() = getPrefLong("appToBackgroundTimestamp", 0L)
        set(value) = setPrefLong("appToBackgroundTimestamp", value)

    var isShowToastTipInServerPrefer: Boolean
        get() = getPrefBoolean("isShowToastTipInServerPrefer", false)
        set(value) = setPrefBoolean("isShowToastTipInServerPrefer", value)

    /**
     * Defaults to true, so this flag reads as enabled until something explicitly stores false.
     */
    var isEnableAliyunLog: Boolean
        get() = getPrefBoolean("isEnableAliyunLog", true)
        set(value) = setPrefBoolean("isEnableAliyunLog", value)

    //    当前线路优先级
    var priorityHighSpeed: Int
        get() = getPrefInt("priorityHighSpeed", 33)
        set(value) = setPrefInt("priorityHighSpeed", value)

    /**
     * toString() turns the value returned by getPrefString into a plain String for the property
     * type.
     */
    var openVPNConfigFilePath: String
        get() = getPrefString("openVPNConfigFilePath", "").toString()
        set(value) = setPrefString("openVPNConfigFilePath", value)

    var serverNameIpInfo: String
        get() = getPrefString("serverNameIpInfo", "")
        set(value) = setPrefString("serverNameIpInfo", value)

    //    是否是来自通知的连接
    var isFromNotification: Boolean
        get() = getPrefBoolean("isFromNotification", false)
        set(value) = setPrefBoolean("isFromNotification", value)

    /**
     * Reads "" when no group name has been saved.
     */
    var currentClashGroupName: String
        get() = getPrefString("currentClashGroupName", "")
        set(value) = setPrefString("currentClashGroupName", value)

    var connectImageUrl: String
        get() = getPrefString("connectImageUrl", "")
        set(value) = setPrefString("connectImageUrl", value)

    //当前本地广告是否是高速按钮所弹
    var currentLocalAdTypeIsHighSpeed: Boolean
        get() = getPrefBoolean("currentLocalAdTypeIsHighSpeed", true)
        set(value) = setPrefBoolean("currentLocalAdTypeIsHighSpeed", value)

    /**
     * Defaults to false until a value is written.
     */
    var isUseRemoteAuto: Boolean
        get() = getPrefBoolean("isUseRemoteAuto", false)
        set(value) = setPrefBoolean("isUseRemoteAuto", value)

    //token
    var token: String?
        get() = getPrefString("accessToken", null)
        set(token) {
            // The stored value is the full prefixed string, so the getter returns, for example,
            // "Bearer abc" rather than "abc".
            var aToken: String? = token
            // A null or empty token is saved as null. The getter's own default is also null, so
            // both cases read back as null.
            if (aToken.isNullOrEmpty()) {
                aToken = null
            } else {
                // tokenType is read at the moment of writing. With tokenType "Bearer", setting
                // token = "abc" stores "Bearer abc". Set tokenType first, because changing it
                // later does not rewrite a token that is already stored.
                aToken = "$tokenType $token"
            }
            setPrefString("accessToken", aToken)
        }

    //tokenType
    var tokenType: String
        get() = getPrefString("tokenType", "Bearer")
        set(tokenType) {
            // An empty type is replaced by "Bearer", the same value the getter returns when
            // nothing is stored. The token setter therefore gets "Bearer" as its prefix whenever
            // an empty type is passed.
            setPrefString("tokenType", if (tokenType.isEmpty()) "Bearer" else tokenType)
        }


    var userName: String
        get() {
            val name = getPrefString("userName", "").toString()
            // An empty stored value is returned as "" without calling parser.decrypt. Any other
            // stored value is decrypted again on every read.
            return if (name == "") "" else parser.decrypt(name)
        }
        set(userName) {
            // Every value is encrypted before saving, including an empty name. The stored entry is
            // "" only if parser.encrypt returns "".
            setPrefString("userName", parser.encrypt(userName))
        }


    var password: String
        get() {
            val password = getPrefString("password", "").toString()
            // Works the same way as userName: an empty stored value skips decryption, and anything
            // else goes through parser.decrypt.
            return if (password == "") "" else parser.decrypt(password)
        }
        set(password) {
            // The password is stored only in the form returned by parser.encrypt, so reading it
            // back depends on parser.decrypt reversing that value.
            setPrefString("password", parser.encrypt(password))
        }
}
