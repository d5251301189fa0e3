/*
 * Runs the home screen. Once account setup completes, it fetches the user info and shows the guide
 * once. It also binds the VPN connector, loads the channels from the API and wires the buttons. A
 * connect opens a session on the current channel, then starts either the VPN service with the
 * line's BootsInfo (GTS) or clash with a saved config. Meanwhile a timeout job and the LogManager
 * follow the attempt. The deal methods set the texts, the IP and the attempt's log for each
 * connection state, and state holds the current step.
 */
package fast.free.vpn.unblock.speedvpn.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.Drarario.PromoDialog
import com.github.kr328.clash.service.BackgroundApp
import fast.free.vpn.unblock.speedvpn.App
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.ads.WaterfallAdManager
import fast.free.vpn.unblock.speedvpn.bg.vpn.SsVpnConnect
import fast.free.vpn.unblock.speedvpn.log.LogManager
import fast.free.vpn.unblock.speedvpn.manager.ConnectionTestManager
import fast.free.vpn.unblock.speedvpn.repo.model.Proto
import fast.free.vpn.unblock.speedvpn.ui.BaseActivity
import fast.free.vpn.unblock.speedvpn.ui.ProtocolActivity
import fast.free.vpn.unblock.speedvpn.ui.channel_list.ChannelListActivity
import fast.free.vpn.unblock.speedvpn.ui.connection_result.ConnectionResultActivity
import fast.free.vpn.unblock.speedvpn.ui.feedback.FeedbackActivity
import fast.free.vpn.unblock.speedvpn.ui.reward_video_result.RewardVideoResultActivity
import fast.free.vpn.unblock.speedvpn.ui.setting.SettingActivity
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.koin.core.context.GlobalContext
import unnamed.logw

/**
 * The launcher and home screen: the current channel, the connection's state and IP, connect and
 * disconnect through the VPN service or clash (by the protocol in the preferences), the guide on
 * first start and the promo dialog.
 */
class HomeActivity : BaseActivity(), HomeAction, GuideAction, ConnectionAction, AdsAction {
    override var job: Job? = null

    /** 0 not connected, 1 connecting, 2 connected, 3 stopping, 4 failed. */
    var state: Int = 0

    /**
     * Built with the activity itself; its findViewById calls only work once setContentView has
     * run.
     */
    val homeVM = HomeVM(this)
    val waterfallAdManager: WaterfallAdManager by lazy { GlobalContext.get().get() }
    /**
     * Read from appCache on every access rather than kept here.
     */
    val channelManager get() = appCache.channelManager
    val logManager: LogManager by lazy { GlobalContext.get().get() }
    val connectionTestManager: ConnectionTestManager by lazy { GlobalContext.get().get() }
    /**
     * Set in onCreate before any click can reach it; onDestroy also needs it set.
     */
    lateinit var ssVpnConnect: SsVpnConnect
    /**
     * The clash IP polling loop, cancelled on each new connected status and on not connected.
     */
    private var ipJob: Job? = null

    /** The clash service runs the connection (see SsVpnConnect.stopVpn). */
    val clashRunning: Boolean get() = appPreferences.protoConnected != ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // User info and the guide wait for the account setup to complete; an account error is only
        // logged, and neither follows it.
        App.app.initAccount().toFlowable<Unit>().compose(bind()).subscribe({}, { logw(TAG, "account: $it") }, {
            // the id that the reward videos carry to the ad network's server-side check
            userRepository.getUserInfo().compose(bind()).subscribe {
                it.data?.ads_ext_id?.let { id -> appPreferences.adsExtId = id }
            }
            // The flag is cleared before the guide shows, so it shows only once even if the screen
            // is recreated.
            if (appPreferences.isNeedShowGuide) {
                appPreferences.isNeedShowGuide = false
                showGuide1(this)
            }
        })
        ssVpnConnect = SsVpnConnect(this, appPreferences, channelManager, logManager)
        // onDestroy undoes these steps in reverse order: activityDestroy, then unbindService.
        ssVpnConnect.bindService()
        ssVpnConnect.activityCreate()
        findViewById<TextView>(R.id.bt_connection).throttleClicks {
            // Only not connected (0) or failed (4) connects, and only connected (2) stops; taps
            // while connecting (1) or stopping (3) do nothing.
            if (state == 0 || state == 4) connect() else if (state == 2) ssVpnConnect.stopVpn()
        }
        findViewById<TextView>(R.id.bt_get_more_time).throttleClicks {
            showTipWatchRewardVideoDialog(onConfirmCb = {
                waterfallAdManager.showFullScreenAds("reward_concurrent", "connect_reward_video", this) {
                    if (it == WaterfallAdManager.ShowResult.NO_AD) toast(R.string.no_ad_to_show)
                }
            })
        }
        loadChannels()
        bindScreenEntries()
        PromoDialog.show(this)
        checkAndShowSplashAd()
    }

    override fun onResume() {
        super.onResume()
        checkAndShowResumeBackHomeAd()
        // back from a granted reward: its time came, and a connect is needed
        if (appCache.isRewardVideoTimeAndNeedAutoConnect) {
            // Cleared before connecting, so a later resume does not connect again.
            appCache.isRewardVideoTimeAndNeedAutoConnect = false
            if (state == 0 || state == 4) connect()
        }
        // a server picked in the server list
        channelManager.getCurrentChannel()?.let { findViewById<TextView>(R.id.tv_channel_name).text = it.region }
    }

    private fun loadChannels() {
        appCache.channelRepository.getChannelsFromRemote().compose(bind()).subscribe({ res ->
            val channels = res.data
            // Both a success flag and non-null data are needed. A failed result shows its own
            // error, and a stream error shows the network error toast.
            if (res.success && channels != null) {
                channelManager.setChannels(channels.toMutableList())
                // Starts the line tests whose counters connect later writes into the attempt's
                // log.
                connectionTestManager.channelsTest(channels)
                findViewById<TextView>(R.id.tv_channel_name).text = channelManager.getCurrentChannel()?.region
                // the setting "connect when the app starts"
                if (appPreferences.isConnectWhenStart && (state == 0 || state == 4)) connect()
            } else checkAndTipErrorInfo(res)
        }, { toast(R.string.network_error) })
    }

    /** A session on the current channel, then the VPN service (GTS) or clash (every other protocol). */
    private fun connect() {
        logManager.start()
        logManager.connectStartTime = System.currentTimeMillis()
        connectionTestManager.run { // the line tests so far
            // Writes 1 or 0 for whether the tests started, then the counts: for example, 12 lines
            // with 9 available and 3 bad give 12, 9 and 3.
            logManager.updateKv(LogManager.IS_START_LINE_CHECK, if (isStartLineCheck.get()) "1" else "0")
            logManager.updateKv(LogManager.ALL_CHECK_LIST_SIZE, allLinesSize.toString())
            logManager.updateKv(LogManager.CHECK_SUCCESS_LIST_SIZE, availableLineIds.size.toString())
            logManager.updateKv(LogManager.CHECK_FAILED_LIST_SIZE, badLineIds.size.toString())
        }
        connectionTestManager.checkAndUpdateLocalIp()
        connectionTestManager.updateDomainIpListAsync()
        ssVpnConnect.updateUIForClash(this, 1)
        // Unless a connected or not-connected status cancels it first, the timeout ends the log as
        // a timeout, stops whatever has started, and offers to run connect again.
        startConnectingTimeoutJob {
            endConnectLog { connectTimeout() }
            ssVpnConnect.stopVpn()
            ssVpnConnect.updateUIForClash(this, 0)
            showServerPreferConfirmDialog(onConfirmCb = { connect() })
        }
        logManager.setStartGetSessionTime()
        channelManager.connectCurrentChannel().compose(bind()).subscribe({ res ->
            if (!res.success) {
                endConnectLog { connectError(res.getErrorMessage(this@HomeActivity)) }
                checkAndTipErrorInfo(res)
                ssVpnConnect.updateUIForClash(this, 0)
                return@subscribe
            }
            logManager.getSession()
            // GTS runs on the VPN service and is stored as an empty protocol. For example,
            // protoConnect gts gives proto "" and hands the line's BootsInfo to the service; any
            // other value saves the clash config instead.
            val proto = if (appPreferences.protoConnect == Proto.gts) "" else appPreferences.protoConnect
            if (proto == "") ssVpnConnect.config = channelManager.getBootsInfo() else channelManager.saveClashConfig()
            // Set before the service starts, so clashRunning already holds for a clash start when
            // its status comes back.
            appPreferences.protoConnected = proto
            ssVpnConnect.startService(proto)
        }, {
            endConnectLog { connectError(it.toString()) }
            toast(R.string.network_error)
            ssVpnConnect.updateUIForClash(this, 0)
        })
    }

    private fun showState(text: Int, button: Int) {
        findViewById<TextView>(R.id.tv_connect_state).setText(text)
        findViewById<TextView>(R.id.bt_connection).setText(button)
    }

    fun dealConnectingStatus() = showState(R.string.state_connecting, R.string.state_connecting)

    fun dealConnectedStatus() {
        // Cancelled first so the timeout cannot stop a connection that just succeeded.
        cancelTimeoutJob()
        showState(R.string.state_connected, R.string.disconnect)
        // With clash the shown IP is polled; on the VPN service path it is the configured server's
        // address, set once.
        if (clashRunning) {
            // the group's proxy follows its health checks: its IP is followed while connected
            ipJob?.cancel()
            // Polls every 3 seconds for as long as state stays 2; the loop ends at its first check
            // after state changes.
            ipJob = launch {
                while (state == 2) {
                    updateIpFromClash()
                    delay(3000)
                }
            }
        } else ssVpnConnect.config?.let { homeVM.updateIpInfo(it.server) }
        // The checks run only while an attempt's log is open.
        if (logManager.isStartConnectFlow) checkConnection()
    }

    /**
     * The new connection's diagnostics for the connection info that the next disconnect uploads:
     * HTTP through it (which ends the attempt's log), DNS, ping of the line's server.
     */
    private fun checkConnection() {
        // The connected line is looked up by connectedLineId among the current channel's lines.
        // When none matches, the id is 0 and the IP is empty.
        val line = channelManager.getCurrentChannel()?.lines?.firstOrNull { it.id == appPreferences.connectedLineId }
        // Copied into the clash side's preferences for the connection info.
        BackgroundApp.backgroundApp.appPref.run {
            serverId = line?.id ?: 0
            serverIp = line?.iPAddr ?: ""
            protoNameConnected = appPreferences.protoConnect
        }
        // The HTTP test's callback closes the attempt's log as on or as error, after recording its
        // duration.
        connectionTestManager.connectTest { ok, duration, errorMsg ->
            logManager.updateKv(LogManager.CHECKVPN_CONNECTION_DURATION, duration.toString())
            endConnectLog { if (ok) connectOn() else connectError(errorMsg ?: "") }
        }
        connectionTestManager.testDnsLookUp()
        // Gets a null IP when no line matched.
        connectionTestManager.pingTest(line?.iPAddr)
    }

    /** Ends the connection attempt's log with the outcome and uploads it, once per attempt. */
    private fun endConnectLog(outcome: LogManager.() -> Unit) {
        // When no attempt's log is open, the outcome is dropped and nothing is uploaded.
        if (!logManager.isStartConnectFlow) return
        logManager.outcome()
        logManager.upload()
    }

    fun dealStoppingStatus() = showState(R.string.state_stopping, R.string.state_stopping)

    fun dealNotConnected() {
        cancelTimeoutJob()
        ipJob?.cancel()
        showState(R.string.state_not_connected, R.string.connect)
        homeVM.clearIpInfo()
        // clashRunning is read here, before protoConnected is reset below; in the other order a
        // clash session would never be disconnected on the server.
        if (clashRunning) channelManager.disconnectServerById {}
        // Submits the collected connection info once the connection is down.
        BackgroundApp.backgroundApp.connectionPassProcessNetwork.checkAndSummitConnection()
        // Reset last so that the check above still sees the protocol.
        appPreferences.protoConnected = ""
    }

    /** The way into the other screens. */
    private fun bindScreenEntries() {
        findViewById<TextView>(R.id.bt_server_list).throttleClicks { startActivity<ChannelListActivity>() }
        findViewById<TextView>(R.id.bt_settings).throttleClicks { startActivity<SettingActivity>() }
        findViewById<TextView>(R.id.bt_protocol).throttleClicks { startActivity<ProtocolActivity>() }
        findViewById<TextView>(R.id.bt_feedback).throttleClicks { startActivity<FeedbackActivity>() }
        findViewById<TextView>(R.id.bt_connection_result).throttleClicks { startActivity<ConnectionResultActivity>() }
        // the reward video's result, checked against the server by the ad's extra id
        findViewById<TextView>(R.id.bt_reward_result).throttleClicks {
            // Opens the result screen with the flag and the stored adsExtId.
            startActivity(Intent(this, RewardVideoResultActivity::class.java)
                .putExtra(RewardVideoResultActivity.REWARD_RESULT, true)
                .putExtra(RewardVideoResultActivity.EXTRA_RESULT, appPreferences.adsExtId))
        }
    }

    private fun toast(text: Int) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        // Stops the line tests and detaches the connector before super, where BaseActivity cancels
        // the coroutine scope and ends the bound requests.
        connectionTestManager.cancelAllChannelsTest()
        ssVpnConnect.activityDestroy()
        ssVpnConnect.unbindService()
        super.onDestroy()
    }
}
