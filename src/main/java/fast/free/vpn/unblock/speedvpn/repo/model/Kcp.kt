/*
 * KCP settings: an address, an enable flag, and data and parity shard counts.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Kcp(
        val addr: String,
        val dataShards: Int,
        val enable: Boolean,
        val parityShards: Int
)
