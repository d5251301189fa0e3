package fast.free.vpn.unblock.speedvpn.ads

/** Why an ad did not load. */
data class ErrorInfo(val code: Int, val message: String)
