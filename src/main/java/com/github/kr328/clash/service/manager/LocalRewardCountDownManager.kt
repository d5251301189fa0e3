/*
 * Runs a once-per-second countdown on the main coroutine scope toward the reward end time in
 * AppPreferences and passes the remaining milliseconds to every registered listener. Listeners are
 * keyed by string, so a caller can replace or remove its own, while start and stop share the
 * isRunning flag and the job.
 */
package com.github.kr328.clash.service.manager

import com.dralarex.shadowsocks.pref.AppPreferences

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LocalRewardCountDownManager(val appPreferences: AppPreferences) {
    private val listeners = mutableMapOf<String, (suspend (Long) -> Unit)?>()
    private val scope = MainScope()
    private var job: Job? = null
    var isRunning: Boolean = false

    public fun addListener(key: String, callBack: suspend (Long) -> Unit) {
        listeners[key] = null
        listeners[key] = callBack
    }

    public fun removeListener(key: String) {
        listeners.remove(key)
    }

    @Synchronized
    fun start() {
        if (isRunning) return
        isRunning = true
        job = scope.launch {
            // If the end time has already passed, no tick is sent, but isRunning stays true, so
            // later start calls return early until stop runs.
            var span = appPreferences.localRewardTime - System.currentTimeMillis()
            if (span < 0) return@launch
            do {
                if (!isRunning) {
                    return@launch
                }
                // With 2500 ms left, listeners get about 2500, 1500, 500 and then one negative
                // value, after which the loop condition ends the countdown.
                span = appPreferences.localRewardTime - System.currentTimeMillis()
                listeners.values.forEach {
                    it?.invoke(span)
                }

                val oneSecond = 1000L

                delay(oneSecond)
            } while (span >= 0 && isRunning)
        }
    }

    @Synchronized
    fun stop() {
        isRunning = false
        job?.cancel()
        job = null
    }

    companion object {
        const val COMMON_REWARD_COUNT_DOWN = "common_reward_count_down"
    }

}
