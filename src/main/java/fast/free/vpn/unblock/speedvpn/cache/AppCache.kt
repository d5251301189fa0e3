/*
 * Holds app-wide mutable state for one AppCache instance: plain Boolean and Int fields about
 * splash, reward and full-screen ads, dialogs and connection state, several AtomicBoolean flags,
 * and a ChannelManager built from the three constructor arguments. Callers read and write the
 * fields directly, and nothing here defines an order of calls.
 */
package fast.free.vpn.unblock.speedvpn.cache

import android.content.Context
import fast.free.vpn.unblock.speedvpn.manager.ChannelManager
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.repo.ChannelRepository
import java.util.concurrent.atomic.AtomicBoolean

class AppCache(val appPreferences: AppPreferences, val context: Context, val channelRepository: ChannelRepository) {
    /**
     * splash页广告是否已经关闭
     */
    var isSplashAdClosed: Boolean = false
    var isRewardVideoEarned: Boolean = false

    /**
     * connectState and lastConnectState are raw Ints whose values are not defined here; both start
     * at 0.
     */
    var connectState: Int = 0;
    var lastConnectState: Int = 0

    /**
     * Built once, during construction, from the same preferences, context and repository, so each
     * AppCache owns its own ChannelManager.
     */
    val channelManager = ChannelManager(appPreferences, context, channelRepository)

    var isNotRefreshResult = false

    var isSplashAdNeedShow: Boolean = true // splash页广告需要展示
    var isAppResumeHomePage: Boolean = false // App是从Background唤醒过来的首页
    var isShowBackHomeAdOnHomePageResume: Boolean = false // App从后台唤醒(From Background)并打开主页成功,是否需要展示回到home广告
    var isNeedLogEventHighServerFullScreenAd: Boolean = false // 最高优先级的FullScreenAd是否需要记录event log
    var isNeedLogEventNormalFullScreenAd: Boolean = false // 普通FullScreenAd是否需要记录event log

    /**
     * These flags are AtomicBoolean, so callers can use compareAndSet or getAndSet for atomic
     * check-and-update; the fields are still var, so the holder object itself can be swapped.
     */
    var isNeedShowFullScreenAdInResultPage: AtomicBoolean = AtomicBoolean(false)
    var isNeedShowFullScreenAdAfterRewardVideoAutoConnect: AtomicBoolean = AtomicBoolean(true)
    var isRewardVideoTimeAndNeedAutoConnect: Boolean = false

    var isLastMainFullScreenAdShowed: AtomicBoolean = AtomicBoolean(false) // 上次的主页FullScreenAd是否已经显示
    var isNeedShowRewardAdSuccessfulDialog: AtomicBoolean = AtomicBoolean(false)
    var isConnectRewardVideoToConnectionResult: AtomicBoolean = AtomicBoolean(false)

    /**
     * Both high-speed logo flags start true, unlike most flags here.
     */
    var isNeedShowHighSpeedLogo: AtomicBoolean = AtomicBoolean(true)
    var isNeedShowHighSpeedLogoAnimation: AtomicBoolean = AtomicBoolean(true)

    var tmpIsAdShowed: AtomicBoolean =
        AtomicBoolean(false)

    var isShowChannelDialog = true
}
