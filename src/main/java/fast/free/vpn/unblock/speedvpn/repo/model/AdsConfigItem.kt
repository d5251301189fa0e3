/*
 * Links one ad placement name to its list of AdSource entries and names the known placement keys.
 */
package fast.free.vpn.unblock.speedvpn.repo.model

data class AdsConfigItem(
        val ad_place: String,
        val ad_source: List<AdSource>
) {

        object AdPlace {
                const val MAIN = "main"
                const val SPLASH = "splash"
                const val CONNECT_RESULT = "connect_result"

                const val HOME_BANNER = "home_banner"

                const val BACK_HOME = "back_home"

                const val REWARD_CONCURREN = "reward_concurrent"

                const val CHECK_IN_CONCURR = "check_in_concurrent"

                const val BACKUP_CONCURRENT = "backup_concurrent"

                /**
                 * Empty, so any membership check against arrayOld matches nothing.
                 */
                val arrayOld = arrayOf<String>( )

                /**
                 * Groups the three concurrent placements, whose constant names are shortened but
                 * whose values are spelled out in full.
                 */
                val arrayNew = arrayOf(REWARD_CONCURREN, CHECK_IN_CONCURR,BACKUP_CONCURRENT )

        }
}
