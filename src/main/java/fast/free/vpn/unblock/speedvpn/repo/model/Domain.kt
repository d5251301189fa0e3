/*
 * Groups domains into three non-null lists: direct, proxy and reject.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Domain(val direct: List<String>, val proxy: List<String>, val reject: List<String>)
