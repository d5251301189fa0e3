package com.github.kr328.clash.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.service.clash.module.ConfigurationModule
import com.github.kr328.clash.service.remote.ClashManagerBinder
import com.github.kr328.clash.service.util.sendBroadcastSelf
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The clash service: runs the configuration module from its start until a stop request, or until
 * the module ends with a load error, and tells the app that it started and stopped.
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
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(stopReceiver, filter)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (runtime == null) {
            sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STARTED))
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

    override fun onBind(intent: Intent?): IBinder = ClashManagerBinder(ClashManager())

    override fun onDestroy() {
        unregisterReceiver(stopReceiver)
        StatusProvider.currentProfile = null
        if (runtime != null) {
            sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STOPPED).putExtra(Intents.EXTRA_STOP_REASON, stopReason))
        }
        super.onDestroy()
    }
}
