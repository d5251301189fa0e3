/*
 * Sorts string entries into three lists named direct, proxy and reject.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Process(
    val direct: List<String>,
    val proxy: List<String>,
    val reject: List<String>
)
