/*
 * Passes each of the clash service's five broadcast actions to the registered observers, with the
 * stop reason for onStopped. Nothing arrives before register(), which Remote.launch calls on the
 * Application context.
 */
package fast.free.vpn.unblock.speedvpn.clash.remote

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.github.kr328.clash.common.constants.Intents

/**
 * Receives the clash service's broadcasts in the app's main process and hands each to the
 * observers.
 */
class Broadcasts(private val context: Application) {
    interface Observer {
        fun onServiceRecreated()
        fun onStarted()
        fun onStopped(cause: String?)
        fun onProfileChanged()
        fun onProfileLoaded()
    }

    /**
     * A plain list; registerReceiver without a Handler delivers onReceive on the main thread.
     */
    private val observers = mutableListOf<Observer>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Iterating a copy lets an observer add or remove observers from its callback without
            // a ConcurrentModificationException.
            observers.toList().forEach {
                when (intent.action) {
                    Intents.ACTION_SERVICE_RECREATED -> it.onServiceRecreated()
                    Intents.ACTION_CLASH_STARTED -> it.onStarted()
                    // An absent stop reason extra gives onStopped a null cause.
                    Intents.ACTION_CLASH_STOPPED -> it.onStopped(intent.getStringExtra(Intents.EXTRA_STOP_REASON))
                    Intents.ACTION_PROFILE_CHANGED -> it.onProfileChanged()
                    Intents.ACTION_PROFILE_LOADED -> it.onProfileLoaded()
                }
            }
        }
    }

    fun addObserver(observer: Observer) {
        observers += observer
    }

    fun removeObserver(observer: Observer) {
        observers -= observer
    }

    fun register() {
        val filter = IntentFilter().apply {
            addAction(Intents.ACTION_SERVICE_RECREATED)
            addAction(Intents.ACTION_CLASH_STARTED)
            addAction(Intents.ACTION_CLASH_STOPPED)
            addAction(Intents.ACTION_PROFILE_CHANGED)
            addAction(Intents.ACTION_PROFILE_LOADED)
        }
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED accepts only broadcasts
        // from this app's own uid.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }
}
