package fast.free.vpn.unblock.speedvpn.bg.vpn

/** A connection the home screen drives: its service's binding, start and stop, and its screen's life. */
interface IVpnConnect {
    fun bindService()
    fun unbindService()
    fun startService(proto: String)
    fun stopVpn(): Boolean
    fun activityCreate()
    fun activityStart()
    fun activityStop()
    fun activityDestroy()
}
