/*
 * Drives a Shadowsocks-style VPN from the home screen and keeps the HomeActivity's integer UI
 * state in step with the bound ShadowsocksVpnService. When a non-empty protocol is given,
 * connecting and stopping go to the clash service helpers, and Remote broadcasts drive the UI
 * instead. Otherwise bindService must run first so mSSConnection can obtain the
 * IShadowsocksService binder. startService then retries until the binder and config exist, builds
 * an SsConfig from the BootsInfo and preferences, and starts it. Service status arrives through
 * SsVPNServiceCallBack and passes through updateUIState into ssState, whose setter writes
 * context.state; dealStatusChanged then sends that state to the activity's handlers.
 */
package fast.free.vpn.unblock.speedvpn.bg.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException

import com.dralarex.shadowsocks.Constants
import com.dralarex.shadowsocks.IShadowsocksCallback
import com.dralarex.shadowsocks.IShadowsocksService
import com.dralarex.shadowsocks.ShadowsocksVpnService
import com.dralarex.shadowsocks.database.SsConfig
import com.dralarex.shadowsocks.database.TrafficUploadInfo
import com.dralarex.shadowsocks.database.VpnLiveInfo
import com.dralarex.shadowsocks.utils.ConfigUtils

import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.clash.remote.Broadcasts
import fast.free.vpn.unblock.speedvpn.clash.remote.Remote
import fast.free.vpn.unblock.speedvpn.clash.util.startClashServiceNew
import fast.free.vpn.unblock.speedvpn.clash.util.stopClashService
import fast.free.vpn.unblock.speedvpn.log.LogManager
import fast.free.vpn.unblock.speedvpn.manager.ChannelManager
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.repo.model.BootsInfo
import fast.free.vpn.unblock.speedvpn.ui.home.HomeActivity

import java.lang.ref.SoftReference

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.loge
import unnamed.logi
import unnamed.logw

class SsVpnConnect(
    val context: HomeActivity,
    val appPreferences: AppPreferences,
    val channelManager: ChannelManager,
    val logManager: LogManager
) : IVpnConnect {

    companion object {

        const val TAG = ""

    }

    /**
     * Setting this also writes a UI code into context.state: stopped is 0, connecting 1, connected
     * 2, stopping 3, and every error-like state 4. Any other value, such as INIT, becomes 0. For
     * example, DEAD yields 4, which dealStatusChanged later sends to dealNotConnected.
     */
    var ssState = Constants.State.STOPPED
        set(value) {
            field = value
            context.state =
                when (value) {
                    Constants.State.STOPPED -> 0
                    Constants.State.CONNECTING -> 1
                    Constants.State.CONNECTED -> 2
                    Constants.State.STOPPING -> 3
                    Constants.State.ERROR,
                    Constants.State.DEAD,
                    Constants.State.SYSTEM_ERROR,
                    Constants.State.SSW_TIME_OUT -> 4
                    else -> 0
                }
        }


    // for ss vpn
    private var sss: IShadowsocksService? = null
    /**
     * Set as soon as binding is requested, not when the connection arrives; unbindService checks
     * it so it unbinds only after bindService has run.
     */
    private var isBound = false
    /**
     * Holds the callback stub while it is registered with the service; it is created in
     * onServiceConnected and cleared on disconnect.
     */
    private var ssCallback: SsVPNServiceCallBack? = null
    /**
     * Server details for the SS path; startService keeps retrying while this is null.
     */
    var config: BootsInfo? = null
    /**
     * Counts bind-and-retry rounds in startService; it is reset to 0 once the binder, config and
     * context are all present.
     */
    private var retryConnectTimes = 0
    private var lastConnectedProto: String = ""

    /**
     * Receives status and progress reports from the VPN service once it is registered through
     * registerCallback in onServiceConnected.
     */
    class SsVPNServiceCallBack(val ssVpn: SsVpnConnect) :
        IShadowsocksCallback.Stub() {

        override fun onLastLiveInfo(info: VpnLiveInfo) {
            logi(TAG, "onLastLiveInfo => $info")

            ssVpn.context.launch {
                delay(2000)
            }
        }

        override fun onLastTimeTraffic(info: TrafficUploadInfo) {
            logi(TAG, "onLastTimeTraffic => $info")

            ssVpn.context.launch {
                delay(3000)
            }
        }

        override fun onProcessChanged(message: String) {
            logi(TAG, "onProcessChanged ==> $message")
            when {
                message.startsWith("error:") -> {
                    ssVpn.context.launch {

                    }
                }
                message.startsWith("ssw-error:") -> {
                    ssVpn.context.launch {

                    }
                }
                else -> {

                }
            }
        }

        override fun onStatusChanged(status: Int) {
            logi(TAG, "onStatusChanged.State : $status")
            when (status) {
                Constants.State.INIT -> {

                }
                Constants.State.STOPPED -> {

                }
                Constants.State.CONNECTING -> {

                }
                Constants.State.CONNECTED -> {
                    logi(TAG, "Connected...")
                }
                Constants.State.STOPPING -> {

                }
                Constants.State.ERROR, Constants.State.DEAD, Constants.State.SYSTEM_ERROR, Constants.State.SSW_TIME_OUT -> {
                    logw(TAG, "vpn error : $status")
                }
            }
            // INIT and ERROR stop here, so the UI keeps its previous state for them. DEAD,
            // SYSTEM_ERROR and SSW_TIME_OUT still reach updateUIState and end up as UI state 4.
            if (status == Constants.State.INIT) {
                return
            } else if (status == Constants.State.ERROR) {
                return
            } else {
                ssVpn.updateUIState(status)
            }
        }

    }

    /**
     *  update ui for real status
     */
    fun updateUIState(status: Int) {
        // The ssState setter writes context.state synchronously, before the launched coroutine
        // runs dealStatusChanged and reads it, so this order matters.
        this.ssState = status

        context.launch {
            dealStatusChanged()
        }
    }

    /**
     * Connection to the VPN service. It supplies the binder that startService and stopVpn depend
     * on and registers the status callback.
     */
    private val mSSConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            logi(TAG, "onServiceConnected")
            sss = IShadowsocksService.Stub.asInterface(service)
            ssCallback = SsVPNServiceCallBack(this@SsVpnConnect)
            try {
                // The current state is read before registering, so a VPN that was already
                // connected shows as connected right away.
                val state = sss?.state
                if (state != null && state == Constants.State.CONNECTED) {
                    updateUIState(Constants.State.CONNECTED)
                }
                sss?.registerCallback(ssCallback)

                // the VPN service's state, unless the clash service runs the connection (activityCreate)
                if (!context.clashRunning) state?.let {
                    // Replaying the state through the callback applies the same INIT and ERROR
                    // filtering as live updates; a CONNECTED state can therefore update the UI
                    // twice.
                    ssCallback?.onStatusChanged(it)
                }


            } catch (e: RemoteException) {
                e.printStackTrace();
            }
        }

        // Android calls this when the connection to the service is lost. Unregistering may throw,
        // and that exception is only printed. The UI is then forced to stopped and the binder
        // reference dropped, so later calls see no service.
        override fun onServiceDisconnected(name: ComponentName) {
            logi(TAG, "onServiceDisconnected")
            val ss = sss
            if (ss != null) {
                try {
                    ss.unregisterCallback()
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            updateUIState(Constants.State.STOPPED)
            sss = null
            ssCallback = null
        }

    }

    /**
     * Observer for clash service broadcasts. It holds a SoftReference to the activity, so each
     * callback returns early if the activity is gone. Started maps to UI state 2, stopped to 0.
     */
    val receiver = object : Broadcasts.Observer {
        val mReference: SoftReference<HomeActivity> = SoftReference(context)

        override fun onProfileChanged() {
        }

        override fun onProfileLoaded() {
        }

        override fun onServiceRecreated() {
        }

        override fun onStarted() {
            val activity = mReference.get() ?: return
            activity.launch {
                updateUIForClash(activity, 2)
            }
        }

        override fun onStopped(cause: String?) {
            val activity = mReference.get() ?: return
            activity.launch {
                updateUIForClash(activity, 0)
            }
        }

    }

    override fun stopVpn(): Boolean {
        // A non-empty protoConnected preference is taken to mean clash owns the connection. That
        // service is stopped and true is returned without touching the SS binder.
        val proto = appPreferences.protoConnected
        val clashRunning = proto != ""
        if (clashRunning) {
            // clash running
            stopClashService(context)
            return true
        } else {
            try {
                val ss = sss ?: return false
                // Only the connected or failed states listed here lead to a stop. A stopped,
                // connecting or stopping service returns false, and nothing changes.
                when (ss.state) {
                    Constants.State.CONNECTED -> {
                    }
                    Constants.State.ERROR -> {
                    }
                    Constants.State.SYSTEM_ERROR -> {
                    }
                    Constants.State.SSW_TIME_OUT -> {
                    }
                    else -> {
                        return false
                    }
                }
                logi(TAG, "stopSS")

                ss.stop()

                // The server-side disconnect is requested after the local stop; its completion
                // callback does nothing.
                channelManager.disconnectServerById {

                }

                // The UI is set to stopped directly instead of waiting for a status callback.
                updateUIState(Constants.State.STOPPED)
                return true
            } catch (e: RemoteException) {
                loge(TAG, "stopSS() e = > $e")
            }
            return false
        }
    }


    override fun unbindService() {
        val activity = context
        val tag = TAG
        logi(tag, "unbindService...")
        if (activity == null) {
            logw(tag, "unbindService but context is null")
            return
        }
        if (isBound) {
            activity.unbindService(mSSConnection)
            isBound = false
            sss = null
        }
    }

    /**
     * This must run before the SS path of startService can succeed, because the binder arrives
     * later in onServiceConnected. BIND_AUTO_CREATE creates the service if it is not already
     * running.
     */
    override fun bindService() {
        val intent = Intent(context, ShadowsocksVpnService::class.java)
        intent.action = Constants.Action.SERVICE
        context.bindService(intent, mSSConnection, Context.BIND_AUTO_CREATE)
        isBound = true
    }


    /**
     * Registers the clash observer, which activityDestroy removes, and seeds the UI from
     * context.clashRunning: 2 if clash is running, otherwise 0.
     */
    override fun activityCreate() {
        val context = context
        Remote.broadcasts.addObserver(receiver)
        if (context.clashRunning) {
            updateUIForClash(context = context, stateTmp = 2)
        } else {
            updateUIForClash(context, 0)
        }
    }


    /**
     * Reads context.state rather than ssState, so it also handles values written by
     * updateUIForClash. States 0 and 4 both go to dealNotConnected, and unknown values do nothing.
     */
    fun dealStatusChanged() {
        val state = context.state
        when (state) {
            0 -> context.dealNotConnected()
            1 -> context.dealConnectingStatus()
            2 -> context.dealConnectedStatus()
            3 -> context.dealStoppingStatus()
            4 -> context.dealNotConnected()
            else -> {
            }
        }
    }

    /**
     * Writes context.state directly, leaving ssState unchanged for clash-driven updates.
     */
    fun updateUIForClash(context: HomeActivity, stateTmp: Int) {
        context.state = stateTmp
        dealStatusChanged()
    }


    override fun activityDestroy() {
        Remote.broadcasts.removeObserver(receiver)
    }

    override fun activityStart() {
    }

    override fun activityStop() {
    }

    /**
     * Connects using either clash or the bound SS service. A non-empty proto goes to clash; the
     * empty proto waits for the binder and config, then sends an SsConfig to the service.
     */
    override fun startService(proto: String) {
        lastConnectedProto = proto
        if (proto != "") {
            startClashServiceNew(context)
        } else {
            // checkBeforeConnect returns true when something is missing. For example, with no
            // binder and a counter of 0, the counter becomes 1, a bind is requested and the call
            // repeats after 1 s. Once the counter reaches 3, overMaxTimes is true and the server
            // is disconnected instead.
            if (checkBeforeConnect(context)) {
                if (overMaxTimes()) {
                    channelManager.disconnectServerById { }
                } else {
                    retryConnectTimes++
                    bindService()
                    context?.also {
                        logw(TAG, "retry bind Service")
                        it.launch {
                            delay(1000)
                            startService(proto)
                        }
                    }
                }
                return
            }
            retryConnectTimes = 0
            // The service is started as well as bound, so under Android's service rules it can
            // keep running after the activity unbinds.
            context.startService(Intent(context, ShadowsocksVpnService::class.java))
            try {
                val boots = config
                val ssConfig = if (boots == null) {
                    null
                } else {
                    SsConfig(
                        context.getString(R.string.app_name),
                        boots.server, boots.password, boots.method, boots.port
                    ).also { ssConfig ->
                        ssConfig.bypass = false
                        ssConfig.proxyApps = false
                        if (appPreferences.isProxyApps) {
                            // With per-app proxying on, the disabled apps and direct-rule apps are
                            // merged into one set and stored comma-joined as directApps. If the
                            // union is empty, directApps is left unset.
                            val finalProxy = appPreferences.disableProxyApps.split(*charArrayOf()).toSet().plus(
                                appPreferences.proxyRulesAppDirect.let { if (it.isNotEmpty()) it.split(*charArrayOf()).toSet() else emptySet() }
                            )
                            if (finalProxy.isNotEmpty()) {
                                logi(TAG, "")
                                val directs = finalProxy.joinToString(",")
                                logi(TAG, "directs = $directs")
                                ssConfig.directApps = directs
                            }
                        }
                        ssConfig.route = Constants.Route.ALL

                        ssConfig.isEnableLog = appPreferences.isEnableAliyunLog
                        ssConfig.isKillSwitch = false
                        ssConfig.udpdns = appPreferences.isSsUdpRelay
                        when (proto) {
                            "Trojan" -> {
                                ssConfig.proto = "TROJAN"
                                ssConfig.udpdns = true
                                ssConfig.isUseGo = false
                                ssConfig.trojanJson = boots.trojanInJson
                            }
                            "" -> {
                                // For the empty protocol, UDP DNS is forced on, overriding the
                                // preference value set just above. Bypassing self then follows
                                // channelManager.isGtsTcp().
                                ssConfig.proto = ""
                                ssConfig.udpdns = true
                                ssConfig.isUseGo = false
                                ssConfig.gstJson = boots.gtsInJson
                                ssConfig.isBypassSelf = false
                                ssConfig.isBypassSelf = channelManager.isGtsTcp()
                                ssConfig.route_path = Constants.Route_PATH.ALL
                            }
                            "SS" -> {
                                ssConfig.route_path = Constants.Route_PATH.ALL
                            }
                        }
                    }
                }
                logi(TAG, "start..ss config = $ssConfig")

                ConfigUtils.configProxyList(listOf("", "proxy-host.example"))

                // If the binder became null after the check, the start is skipped without any
                // error.
                sss?.start(ssConfig)
            } catch (e: RemoteException) {
                loge(TAG, "realStartService exception $e")
            }
        }
    }

    /**
     * Checks whether the service binding, config and context are ready.
     * @return true if one of them is missing ;
     * false if ready to connect
     */
    fun checkBeforeConnect(context: Context?): Boolean {
        if (sss == null || config == null || context == null) {
            logw(TAG, "checkBeforeConnect but not success , ss = $sss | config = $config | context = $context")
            return true
        }

        return false
    }

    /**
     * Becomes true after three retries have been counted, that is, on the fourth failed check.
     */
    fun overMaxTimes() = retryConnectTimes > 2


}
