/*
 * Keeps a reward end time, in epoch milliseconds, in AppPreferences.localRewardTime. The time can
 * be seeded from the current clock, extended or zeroed, and the clearRewardTime flag decides
 * whether seeding may overwrite it and whether zeroing happens.
 */
package com.github.kr328.clash.service.manager

import com.dralarex.shadowsocks.pref.AppPreferences

class BackgroundAdRewardManager(val appPreferences: AppPreferences) {

    enum class LocalAdType {
        REWARD_VIDEO,
        INTERSTITIAL
    }

    companion object {
        const val ONE_HOUR = 1000 * 60 * 60L
        const val HALF_HOUR = 1000 * 60 * 30L
        const val TWO_HOUR = 1000 * 60 * 120L
        const val TIP_USER_TIME = 1000 * 60 * 10L
    }

    fun addLocalRewardTime(addTime: Long) {
        // Locking on this instance keeps each read and write of the preference together when
        // several threads change it at once.
        synchronized(this) {
            appPreferences.localRewardTime += addTime
        }
    }

    fun updateLocalRewardTime(addTime: Long) {
        synchronized(this) {
            if (appPreferences.localRewardTime == 0L || appPreferences.clearRewardTime) {
                appPreferences.localRewardTime = (addTime + System.currentTimeMillis())
            }
        }
    }

    fun clearLocalRewardTime() {
        synchronized(this) {
            if (appPreferences.clearRewardTime) {
                appPreferences.localRewardTime = 0L
            }
        }
    }

}
