/*
 * One log entry: a list of Kv values plus an Int timestamp.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Log(
    val kv: List<Kv>,
    val timestamp: Int
)
