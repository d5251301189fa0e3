package fast.free.vpn.unblock.speedvpn.network.available

import fast.free.vpn.unblock.speedvpn.event.RxBus
import fast.free.vpn.unblock.speedvpn.repo.model.Line
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Whether a line answers: a TCP connection to its address on its detect port. The result goes to
 * RxBus as Pair(ok, line id), unless the check was closed first.
 */
class Available(val line: Line, private val executor: ExecutorService) {
    @Volatile
    private var closed = false
    private var socket: Socket? = null
    private var future: Future<*>? = null

    fun connect() {
        future = executor.submit {
            val ok = try {
                Socket().also { socket = it }.use {
                    it.connect(InetSocketAddress(line.iPAddr.ifEmpty { line.domain }, line.detectPort), TIMEOUT_MS)
                }
                true
            } catch (e: Exception) {
                false
            }
            if (!closed) RxBus.rxBus.post(Pair(ok, line.id))
        }
    }

    fun close() {
        closed = true
        future?.cancel(true)
        try {
            socket?.close()
        } catch (e: Exception) {
        }
    }

    companion object {
        const val TIMEOUT_MS = 5000
    }
}
