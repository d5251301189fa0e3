/*
 * Runs a once-a-second countdown on the main coroutine scope toward the stored reward deadline,
 * passing the remaining milliseconds to every registered listener. start launches the loop only
 * when not already running and stop cancels it; both lock on the instance.
 */
package com.dralarex.shadowsocks.manager

import com.dralarex.shadowsocks.pref.AppPreferences

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 本地奖励倒计时 */
class LocalRewardCountDownManager(val appPreferences:AppPreferences) {

    companion object {
        const val COMMON_REWARD_COUNT_DOWN = "common_reward_count_down"
    }

    var isRunning:Boolean = false
    private var job:Job? = null
    private val scope = MainScope()
    private val listeners = mutableMapOf<String, (suspend (Long) -> Unit)?>()

    fun addListener(key:String, callback: suspend (Long) -> Unit) {
        listeners[key] = null
        listeners[key] = callback
    }
    fun removeListener(key:String) { listeners.remove(key) }

    @Synchronized
    fun start() {
        if(isRunning) return
        isRunning = true

        job = scope.launch {
            // 循环条件检查的是上一轮计算出的剩余时间
            var tmp = appPreferences.localRewardTime - System.currentTimeMillis()
            // Because the check uses the previous tick's value, listeners receive one negative
            // value before the loop exits: with 1,500 ms left they get about 1500, 500 and -500.
            while(tmp >= 0 && isRunning) {
                tmp = appPreferences.localRewardTime - System.currentTimeMillis()
                ("tmp: $tmp")
                listeners.forEach { (_, callback) ->  callback?.invoke(tmp) }
                delay(1000)
            }
        }
    }
    @Synchronized fun stop() {
        isRunning = false
        job?.cancel()
        job = null
    }

}
