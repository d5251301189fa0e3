/*
 * Measures how long a session has been running: a coroutine on the main scope updates the elapsed
 * milliseconds once a second. On every tenth tick it saves the elapsed whole seconds to
 * preferences. getTrafficInfo later reads the saved seconds together with the server time in
 * seconds. start and stop are synchronized on the instance; start does nothing while already
 * running, and stop resets the in-memory counters.
 */
package com.dralarex.shadowsocks.manager

import com.tordevio.core.util.ServerTimeUtils
import com.dralarex.shadowsocks.database.TrafficUploadInfo
import com.dralarex.shadowsocks.pref.AppPreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OvTrafficCollectManager(
    val appPreferences: AppPreferences
) {

    private val scope = MainScope()
    private var startTime = 0L
    /**
     * Elapsed milliseconds since start, refreshed each tick.
     */
    var durationTime = 0L

    private var count = 0L
    private var job: Job? = null
    var isRunning = false
    fun clear() {
        durationTime = 0L
        count = 0L
        startTime = 0L
    }


    fun clearTrafficInfo() {
        appPreferences.durationTimeForOv = 0L
    }

    fun getTrafficInfo(): TrafficUploadInfo {
        val trafficInfo = TrafficUploadInfo()
        val duration = (appPreferences.durationTimeForOv).toString()
        val currentTime = ServerTimeUtils.getServerTime() / 1000
        trafficInfo.logTime = currentTime.toString()
        trafficInfo.duration = duration
        return trafficInfo
    }

    /**
     * Stores the elapsed time in whole seconds and does nothing before the first tick; 25300 ms is
     * stored as 25.
     */
    fun saveTrafficInfo() {
        if (durationTime == 0L) return
        val totalDuration: Long = durationTime / 1000
        appPreferences.durationTimeForOv = totalDuration
    }

    @Synchronized
    fun start() {
        if (isRunning) return
        isRunning = true
        clear()
        startTime = System.currentTimeMillis()
        job = scope.launch {
            if (!isRunning) {
                return@launch
            }
            delay(1000)
            while (true) {
                durationTime = System.currentTimeMillis() - startTime
                count++
                if (count % 10 == 0L) {
                    saveTrafficInfo()
                }
                // The flag is checked after the update, so a stop that clears isRunning ends the
                // loop at the next tick even without cancellation.
                if (!isRunning) {
                    break
                }
                delay(1000)
            }
        }
    }

    @Synchronized
    fun stop() {
        clear()
        isRunning = false
        job?.cancel()
        job = null
    }
}
