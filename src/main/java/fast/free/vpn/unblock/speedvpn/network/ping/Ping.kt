package fast.free.vpn.unblock.speedvpn.network.ping

import java.net.InetAddress
import unnamed.logd

/**
 * ICMP echo to a host (TCP echo where the process may not send ICMP): count requests with the
 * given TTL within deadline seconds, reported to the listener as one PingBean.
 */
class Ping(
    private val host: String,
    private val tag: String,
    private val ttl: Int,
    private val count: Int,
    private val deadline: Float,
    private val listener: PingListener
) : Runnable {
    interface PingListener {
        fun onResult(pingBean: PingBean)
        fun onCancel()
    }

    override fun run() {
        val timeout = (deadline * 1000 / count).toInt()
        val rtts = mutableListOf<Float>()
        try {
            val address = InetAddress.getByName(host)
            repeat(count) {
                if (Thread.currentThread().isInterrupted) return listener.onCancel()
                val start = System.nanoTime()
                if (address.isReachable(null, ttl, timeout)) rtts += (System.nanoTime() - start) / 1_000_000F
            }
        } catch (e: Exception) {
            logd(tag, "ping $host: $e")
        }
        val rttAvg = if (rtts.isEmpty()) 0F else rtts.average().toFloat()
        listener.onResult(PingBean(rtts.isNotEmpty(), rttAvg, (count - rtts.size).toFloat() / count))
    }
}
