/*
 * Holds one app update description: what's new, version, whether the upgrade is forced, download
 * URL and checksum, each of which may be null.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class UpdateInfo(
  val whatsnew: String?,
  val version: String?,
  val force_upgrade: Boolean?,
  val download_url: String?,
  val checksum: String?
)
