/*
 * Holds multiplexing settings: an on/off flag, a concurrency and an idle timeout.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Mux(
    val concurrency: Int,
    val enabled: Boolean,
    val idleTimeout: Int
)
