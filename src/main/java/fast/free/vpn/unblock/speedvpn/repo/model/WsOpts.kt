/*
 * Pairs an optional websocket path with optional Headers, both allowed to be null.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class WsOpts(
  val path: String?,
  val headers: Headers?
)
