package fast.free.vpn.unblock.speedvpn.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.Drarario.dlg
import fast.free.vpn.unblock.speedvpn.App
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.ads.WaterfallAdManager
import fast.free.vpn.unblock.speedvpn.bg.vpn.SsVpnConnect
import fast.free.vpn.unblock.speedvpn.log.LogManager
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

    val homeVM = HomeVM(this)
    val waterfallAdManager: WaterfallAdManager by lazy { GlobalContext.get().get() }
    val channelManager get() = appCache.channelManager
    lateinit var ssVpnConnect: SsVpnConnect
    private var ipJob: Job? = null

    /** The clash service runs the connection (see SsVpnConnect.stopVpn). */
    val clashRunning: Boolean get() = appPreferences.protoConnected != ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        App.app.initAccount().toFlowable<Unit>().compose(bind()).subscribe({}, { logw(TAG, "account: $it") }, {
            if (appPreferences.isNeedShowGuide) {
                appPreferences.isNeedShowGuide = false
                showGuide1(this)
            }
        })
        ssVpnConnect = SsVpnConnect(this, appPreferences, channelManager, GlobalContext.get().get<LogManager>())
        ssVpnConnect.bindService()
        ssVpnConnect.activityCreate()
        findViewById<TextView>(R.id.bt_connection).throttleClicks {
            if (state == 0 || state == 4) connect() else if (state == 2) ssVpnConnect.stopVpn()
        }
        findViewById<TextView>(R.id.bt_get_more_time).throttleClicks {
            showTipWatchRewardVideoDialog(onConfirmCb = {
                waterfallAdManager.showFullScreeAds("reward_concurrent", "connect_reward_video", this) {
                    if (it == WaterfallAdManager.ShowResult.NO_AD) toast(R.string.no_ad_to_show)
                }
            })
        }
        loadChannels()
        bindScreenEntries()
        dlg.mods(this)
        checkAndShowSplashAd()
    }

    override fun onResume() {
        super.onResume()
        checkAndShowResumeBackHomeAd()
        // a server picked in the server list
        channelManager.getCurrentChannel()?.let { findViewById<TextView>(R.id.tv_channel_name).text = it.region }
    }

    private fun loadChannels() {
        appCache.channelRepository.getChannelsFromRemote().compose(bind()).subscribe({ res ->
            val channels = res.data
            if (res.success && channels != null) {
                channelManager.setChannels(channels.toMutableList())
                findViewById<TextView>(R.id.tv_channel_name).text = channelManager.getCurrentChannel()?.region
            } else checkAndTipErrorInfo(res)
        }, { toast(R.string.network_error) })
    }

    /** A session on the current channel, then the VPN service (GTS) or clash (every other protocol). */
    private fun connect() {
        ssVpnConnect.updateUIForClash(this, 1)
        startConnectingTimeoutJob {
            ssVpnConnect.stopVpn()
            ssVpnConnect.updateUIForClash(this, 0)
            showServerPreferConfirmDialog(onConfirmCb = { connect() })
        }
        channelManager.connectCurrentChannel().compose(bind()).subscribe({ res ->
            if (!res.success) {
                checkAndTipErrorInfo(res)
                ssVpnConnect.updateUIForClash(this, 0)
                return@subscribe
            }
            val proto = if (appPreferences.protoConnect == Proto.gts) "" else appPreferences.protoConnect
            if (proto == "") ssVpnConnect.config = channelManager.getBootsInfo() else channelManager.saveClashConfig()
            appPreferences.protoConnected = proto
            ssVpnConnect.startService(proto)
        }, {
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
        cancelTimeoutJob()
        showState(R.string.state_connected, R.string.disconnect)
        if (clashRunning) {
            // the group's proxy follows its health checks: its IP is followed while connected
            ipJob?.cancel()
            ipJob = launch {
                while (state == 2) {
                    updateIpFromClash()
                    delay(3000)
                }
            }
        } else ssVpnConnect.config?.let { homeVM.updateIpInfo(it.server) }
    }

    fun dealStoppingStatus() = showState(R.string.state_stopping, R.string.state_stopping)

    fun dealNotConnected() {
        cancelTimeoutJob()
        ipJob?.cancel()
        showState(R.string.state_not_connected, R.string.connect)
        homeVM.clearIpInfo()
        if (clashRunning) channelManager.disconnectServerById {}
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
            startActivity(Intent(this, RewardVideoResultActivity::class.java)
                .putExtra(RewardVideoResultActivity.REWARD_RESULT, true)
                .putExtra(RewardVideoResultActivity.EXTRA_RESULT, appPreferences.adsExtId))
        }
    }

    private fun toast(text: Int) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        ssVpnConnect.activityDestroy()
        ssVpnConnect.unbindService()
        super.onDestroy()
    }
}
