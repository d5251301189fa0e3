/*
 * Abstract Application base that sets up the Clash Global context in attachBaseContext and
 * initializes Tracker in onCreate. It then launches Remote only in the main process and signals
 * service recreation in every other process.
 */
package fast.free.vpn.unblock.speedvpn.clash

import com.tordevio.core.FobApp
import android.content.Context
import com.github.kr328.clash.Tracker
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.common.compat.getCurrentProcessName
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.util.sendServiceRecreated
import fast.free.vpn.unblock.speedvpn.clash.remote.Remote

abstract class MainApplication : FobApp() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        Global.init(this)
    }

    /**
     * Kotlin maps this to the JVM finalizer, so Global.destroy runs only if the garbage collector
     * finalizes the Application, pairing with Global.init.
     */
    fun finalize() {
        Global.destroy()
    }

    override fun onCreate() {
        super.onCreate()

        Tracker.initialize(this)

        val processName = getCurrentProcessName(this)

        Log.d("Process $processName started")

        // A process name equal to the package name marks the main app process; any other process
        // of the app takes the else branch.
        if (processName == packageName) {
            Remote.launch()
        } else {
            sendServiceRecreated(this)
        }
    }
}
