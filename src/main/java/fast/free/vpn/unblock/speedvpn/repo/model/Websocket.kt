/*
 * Groups a websocket switch with the host and path, all required and non-null.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class Websocket(
  val enabled: Boolean,
  val host: String,
  val path: String
)
