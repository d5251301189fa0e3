/*
 * Holds three lists of strings, grouped as direct, proxy and reject.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class App(
        val direct: List<String>,
        val proxy: List<String>,
        val reject: List<String>
)
