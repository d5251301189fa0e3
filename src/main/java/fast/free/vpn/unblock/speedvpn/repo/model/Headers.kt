/*
 * Holds one nullable Host entry, so a missing host stays null.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Headers(
        val Host: String?
)
