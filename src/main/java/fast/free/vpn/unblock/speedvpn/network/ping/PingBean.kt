package fast.free.vpn.unblock.speedvpn.network.ping

/** One ping run: whether any echo came back, the mean round trip (ms) and the share lost (0-1). */
data class PingBean(val isSuccess: Boolean, val rttAvg: Float, val lossRate: Float)
