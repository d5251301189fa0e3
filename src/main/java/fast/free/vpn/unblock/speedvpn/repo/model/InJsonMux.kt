/*
 * Mux settings: an enabled flag, a concurrency count and an integer idle_timeout.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class InJsonMux(
        val concurrency: Int,
        val enabled: Boolean,
        val idle_timeout: Int
)
