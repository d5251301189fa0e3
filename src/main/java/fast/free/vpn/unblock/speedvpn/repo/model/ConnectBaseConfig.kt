package fast.free.vpn.unblock.speedvpn.repo.model

/** The connect base configs until the server sends its own (StaticDataResponse): empty. */
fun getDefaultConnectBaseConfigAuto(): String = "{}"

fun getDefaultConnectBaseConfigSelect(): String = "{}"
