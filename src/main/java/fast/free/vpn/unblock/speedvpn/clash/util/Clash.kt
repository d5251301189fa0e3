/*
 * Starts the clash service, asks it to stop through a package-limited broadcast, and runs calls on
 * its manager through a short-lived binding. withClash suspends on the main thread until the bind
 * delivers a binder, runs the block on Dispatchers.IO against a proxy of it, and unbinds in a
 * finally block whenever a connection was created.
 */
package fast.free.vpn.unblock.speedvpn.clash.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.remote.ClashManagerProxy
import com.github.kr328.clash.service.remote.IClashManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

fun startClashServiceNew(context: Context) {
    context.startService(Intent(context, ClashService::class.java))
}

fun stopClashService(context: Context) {
    // setPackage keeps the stop request inside this app, so only its own receivers get it.
    context.sendBroadcast(Intent(ClashManager.ACTION_CLASH_REQUEST_STOP).setPackage(context.packageName))
}

/**
 * Binds to the clash service, runs the block on its manager, then unbinds.
 */
suspend fun <T> withClash(block: suspend IClashManager.() -> T): T {
    val context = Global.application
    var connection: ServiceConnection? = null
    try {
        val binder = withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<IBinder> { cont ->
                connection = object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                        // The isActive check stops a later connection callback, after a reconnect,
                        // from resuming the continuation a second time, which would throw.
                        if (cont.isActive) cont.resume(service)
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                    }
                }
                context.bindService(Intent(context, ClashService::class.java), connection!!, Context.BIND_AUTO_CREATE)
            }
        }
        return withContext(Dispatchers.IO) { ClashManagerProxy(binder).block() }
    } finally {
        connection?.let { withContext(Dispatchers.Main) { context.unbindService(it) } }
    }
}
