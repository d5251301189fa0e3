package com.github.kr328.clash.service.clash.module

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * One job of the clash service. run() does the work; the broadcasts it asks for are received
 * while it runs, and the events it enqueues are read by the service once it ends.
 */
abstract class Module<E>(val service: Service) {
    private val receivers = mutableListOf<BroadcastReceiver>()
    private val events = Channel<E>(Channel.UNLIMITED)

    abstract suspend fun run()

    /**
     * Runs the module to its end, then unregisters its receivers. Returns the first event it
     * enqueued, or null.
     */
    suspend fun execute(): E? {
        try {
            run()
        } finally {
            receivers.forEach { service.unregisterReceiver(it) }
            receivers.clear()
        }
        return events.tryReceive().getOrNull()
    }

    protected suspend fun receiveBroadcast(configure: IntentFilter.() -> Unit): ReceiveChannel<Intent> {
        val channel = Channel<Intent>(Channel.UNLIMITED)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                channel.trySend(intent)
            }
        }
        val filter = IntentFilter().apply(configure)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            service.registerReceiver(receiver, filter)
        }
        receivers += receiver
        return channel
    }

    protected fun enqueueEvent(event: E) {
        events.trySend(event)
    }
}
