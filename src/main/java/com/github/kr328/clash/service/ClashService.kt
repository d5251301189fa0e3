package com.github.kr328.clash.service

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import com.dralarex.shadowsocks.notification.SsNotification
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.service.clash.module.ConfigurationModule
import com.github.kr328.clash.service.manager.LocalRewardCountDownManager
import com.github.kr328.clash.service.remote.ClashManagerBinder
import com.github.kr328.clash.service.util.sendBroadcastSelf
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The clash service: runs the configuration module from its start until a stop request, or until
 * the module ends with a load error, or until the reward time runs out, and tells the app that it
 * started and stopped. While it runs, the status notification shows the live speeds.
 */
class ClashService : BaseService() {
    private var runtime: Job? = null
    private var stopReason: String? = null

    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(ClashManager.ACTION_CLASH_REQUEST_STOP)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(stopReceiver, filter)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (runtime == null) {
            sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STARTED))
            startManagers()
            runtime = launch {
                val module = ConfigurationModule(this@ClashService, BackgroundApp.backgroundApp.appPref)
                try {
                    stopReason = module.execute()?.message
                } finally {
                    module.cancel()
                }
                stopSelf()
            }
        }
        return START_STICKY
    }

    private fun startManagers() = with(BackgroundApp.backgroundApp) {
        backgroundAdRewardManager.updateLocalRewardTime(appPref.firstLocalRewardTime)
        localRewardCountDownManager.addListener(LocalRewardCountDownManager.COMMON_REWARD_COUNT_DOWN) {
            ssNotification.checkAndShowMsgNotification()
            if (it <= 0) stopSelf()
        }
        localRewardCountDownManager.start()
        ovTrafficCollectManager.start()
        ssNotification.showStatusNotification(appPref.serverName, 0)
        // from O a started service in the background must be a foreground one: the posted status notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) getSystemService(NotificationManager::class.java).activeNotifications
            .find { it.id == SsNotification.SS_STATUS_NOTIFICATION__ID }?.let { startForeground(it.id, it.notification) }
        netWorkSpeedManager.start(4000L) { up, upUnit, down, downUnit ->
            ssNotification.showStatusNotification("$up $upUnit", "$down $downUnit")
        }
    }

    /** The session's duration goes where the connection-info upload reads it, before the app hears of the stop. */
    private fun stopManagers() = with(BackgroundApp.backgroundApp) {
        ovTrafficCollectManager.saveTrafficInfo()
        ovTrafficCollectManager.stop()
        netWorkSpeedManager.stop()
        stopForeground(true)
        ssNotification.cancelStatusNotification()
        backgroundAdRewardManager.clearLocalRewardTime()
        localRewardCountDownManager.removeListener(LocalRewardCountDownManager.COMMON_REWARD_COUNT_DOWN)
        localRewardCountDownManager.stop()
    }

    override fun onBind(intent: Intent?): IBinder = ClashManagerBinder(ClashManager())

    override fun onDestroy() {
        unregisterReceiver(stopReceiver)
        StatusProvider.currentProfile = null
        if (runtime != null) {
            stopManagers()
            sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STOPPED).putExtra(Intents.EXTRA_STOP_REASON, stopReason))
        }
        super.onDestroy()
    }
}
