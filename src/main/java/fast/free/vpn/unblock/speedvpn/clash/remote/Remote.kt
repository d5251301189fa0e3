package fast.free.vpn.unblock.speedvpn.clash.remote

import com.github.kr328.clash.common.Global

/**
 * The main process's link to the clash service.
 */
object Remote {
    lateinit var broadcasts: Broadcasts
        private set

    fun launch() {
        broadcasts = Broadcasts(Global.application).apply { register() }
    }
}
