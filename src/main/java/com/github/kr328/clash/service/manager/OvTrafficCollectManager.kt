/*
 * Measures how long a session has run with a one-second coroutine loop and, every ten ticks,
 * writes the elapsed whole seconds to AppPreferences.durationTimeForOv. getTrafficInfo builds a
 * TrafficUploadInfo from that stored value, and clearTrafficInfo resets it. Both start and stop
 * reset the in-memory counters.
 */
package com.github.kr328.clash.service.manager

import com.dralarex.shadowsocks.pref.AppPreferences
import com.dralarex.shadowsocks.database.TrafficUploadInfo

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OvTrafficCollectManager(val appPreferences: AppPreferences) {

    private val scope = MainScope()
    private var job: Job? = null
    private var startTime: Long = 0
    var durationTime: Long = 0
    var isRunning = false
    private var count = 0L

    @Synchronized
    fun start() {
        if (isRunning) return
        this.isRunning = true
        clear()
        startTime = System.currentTimeMillis()
        job = scope.launch {
            if (!isRunning) return@launch
            delay(1000)
            do {
                durationTime = System.currentTimeMillis() - startTime
                ++count
                // The first tick comes one second after start, so the tenth tick, about ten
                // seconds in, stores 10. The stored value is overwritten each time rather than
                // added to.
                if (count % 10L == 0L) {
                    saveTrafficInfo()
                }
                if (!isRunning) return@launch
                delay(1000)
            } while (true)
        }
    }

    @Synchronized
    fun stop() {
        clear()
        isRunning = false
        job?.cancel()
        job = null
    }

    private fun clear() {
        durationTime = 0
        count = 0
        startTime = 0
    }

    fun getTrafficInfo(): TrafficUploadInfo {
        val trafficUploadInfo = TrafficUploadInfo()
        trafficUploadInfo.duration = "${appPreferences.durationTimeForOv}"
        trafficUploadInfo.logTime = "${System.currentTimeMillis() / 1000}"
        return trafficUploadInfo
    }

    fun clearTrafficInfo() {
        appPreferences.durationTimeForOv = 0
    }

    fun saveTrafficInfo() {
        // A zero duration means there has been no tick since the last clear, so nothing is
        // written.
        if (durationTime == 0L) {
            return
        }
        appPreferences.durationTimeForOv = durationTime / 1000
    }
}
