package fast.free.vpn.unblock.speedvpn

/** The build's flags: the production build (package without ".test", style 1, org "svpn"). */
object BuildEnv {
    fun Version(): Int = 1

    fun isUseSVPNBeta(): Boolean = false

    fun isRelease(): Boolean = true
}
