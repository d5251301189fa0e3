/*
 * Keeps the local reward time in the preferences, changing it only while holding this instance's
 * lock. It can add a duration to the stored value, or zero it when clearRewardTime is set. It can
 * also replace it with now plus a duration when it is 0 or the flag is set.
 */
package com.dralarex.shadowsocks.manager

import com.dralarex.shadowsocks.pref.AppPreferences

class BackgroundAdRewardManager(val appPreferences:AppPreferences) {

    enum class LocalAdType {REWARD_VIDEO,INTERSTITIAL}// 激励视频广告,插屏广告

    companion object {
        /**
         * All constants are in milliseconds; TIP_USER_TIME is 600,000.
         */
        const val TIP_USER_TIME = 10 * 60  * 1000L// 倒计时10分钟

        const val HALF_HOUR = 1L * 30L * 60L * 1000L// 半个小时
        const val ONE_HOUR = 1L * 60L * 60L * 1000L// 一个小时
        const val TWO_HOUR = 2L * 60L * 60L * 1000L// 两个小时
    }

    fun addLocalRewardTime(addTime:Long) {
        synchronized(this) {
            appPreferences.localRewardTime += addTime
            ("localRewardTime: " + appPreferences.localRewardTime)
        }
    }
    fun clearLocalRewardTime() = synchronized(this) {
        if(appPreferences.clearRewardTime) appPreferences.localRewardTime = 0
    }
    fun updateLocalRewardTime(addTime:Long) = synchronized(this) {
        if(appPreferences.localRewardTime==0L || appPreferences.clearRewardTime) {
            appPreferences.localRewardTime = System.currentTimeMillis() + addTime
            ("localRewardTime: " + appPreferences.localRewardTime)
        }
    }

}
