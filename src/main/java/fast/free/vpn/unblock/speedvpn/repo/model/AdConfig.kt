/*
 * Holds flags for which native ad parts are enabled, plus a native_type number, all read from the
 * ad configuration.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class AdConfig(
        val is_callto_enable: Boolean,
        val is_content_enable: Boolean,
        val is_logo_enable: Boolean,
        val is_media_enable: Boolean,
        val is_title_enable: Boolean,
        val native_type: Int
)
