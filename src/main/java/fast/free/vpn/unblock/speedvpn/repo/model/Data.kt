/*
 * Holds a period count, a rewarded flag and a service time in seconds.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Data(val period_count: Int, val rewarded: Boolean, val service_second: Int)
