/*
 * String key-value pair; value is mutable and feeds equals/hashCode, so changing it changes how
 * stored instances hash.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Kv (val  key:String,var value: String)
