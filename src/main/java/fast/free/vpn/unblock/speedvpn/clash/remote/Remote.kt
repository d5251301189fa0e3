package fast.free.vpn.unblock.speedvpn.clash.remote

import com.github.kr328.clash.common.Global

/**
 * The main process's link to the clash service.
 */
object Remote {
    val broadcasts: Broadcasts by lazy { Broadcasts(Global.application) }

    fun launch() {
        broadcasts.register()
    }
}
