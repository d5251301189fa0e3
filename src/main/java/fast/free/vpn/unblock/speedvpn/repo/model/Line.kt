/*
 * Immutable data class for one server line, holding its category, location, domain, IP address,
 * ports, free flag and IDs.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Line(
    val category: String,
    val categoryID: Int,
    val categorys: List<String>,
    val detectPort: Int,
    val domain: String,
    val iPAddr: String,
    val id: Int,
    val isFree: Boolean,
    val location: String,
    val locationID: Int,
    val name: String,
    val sswURL: String,
    val udpingPort: Int
)
