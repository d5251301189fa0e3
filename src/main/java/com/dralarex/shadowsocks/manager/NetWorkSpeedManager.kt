/*
 * Samples the device's cumulative receive and transmit byte counters once per interval on the
 * main-thread coroutine scope, turns each difference into a bytes-per-second rate, formats it as a
 * bit-rate string and passes value and unit pieces to the caller's callback. Upload and download
 * keep separate baselines (last byte total and timestamp), so each reading depends on the one
 * before it. start sets the loop running, and stop cancels it and zeroes the baselines. Each
 * sample also raises the stored bandwidth preference when the new rate is higher.
 */
package com.dralarex.shadowsocks.manager

import android.content.Context
import android.content.res.Resources
import android.net.TrafficStats
import com.tordevio.ss.R
import com.dralarex.shadowsocks.FobSs
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ln
import kotlin.math.pow

class NetWorkSpeedManager(val context: Context) {

    companion object {
        private const val TAG = "NetWorkSpeedManager"

        /**
         * Splits a formatted rate at spaces, using the first piece as value and the second as
         * unit; a missing piece becomes "--" or "Kb/s".
         */
        private fun getSpeedValueAndUnit(speedValue: String): Pair<String, String> {
            val split = speedValue.split(" ")
            return Pair(split.getOrNull(0) ?: "--", split.getOrNull(1) ?: "Kb/s")
        }
    }

    private val scope = MainScope()
    /**
     * Baselines from the previous sample; they are 0 until the first sample and again after stop.
     */
    private var downLastTotalRxBytes = 0L
    private var downLastTimeStamp = 0L
    private var upLastTotalRxBytes = 0L
    private var upLastTimeStamp = 0L
    private var isRunning = false
    private var job: Job? = null

    /**
     * Joins the whole rate and the remainder from getSpeedValueOrigin with a dot, keeping at most
     * the first two characters of the remainder.
     */
    private fun getSpeedValue(nowTotalRxBytes: Long, isUpSpeed: Boolean): String {
        val speedValueOrigin = getSpeedValueOrigin(nowTotalRxBytes, isUpSpeed)
        return "${speedValueOrigin.first}.${speedValueOrigin.second.toString().let {
            if (it.length > 2) {
                it.subSequence(0..1).toString()
            } else
                it
        }}"
    }

    /**
     * Returns (bytes per second, remainder) and moves the chosen direction's baseline to now. For
     * example, 5000 new bytes over 2000 ms gives 5,000,000 / 2000 = 2500 with remainder 0.
     */
    private fun getSpeedValueOrigin(nowTotalRxBytes: Long, isUpSpeed: Boolean): Pair<Long, Long> {
        val nowTimeStamp = System.currentTimeMillis()
        val lastTimeStamp = if (isUpSpeed) upLastTimeStamp else downLastTimeStamp
        val lastTotalRxBytes = if (isUpSpeed) upLastTotalRxBytes else downLastTotalRxBytes
        var diffTimeStamp = nowTimeStamp - lastTimeStamp
        // Keeps two samples in the same millisecond from dividing by zero.
        if (diffTimeStamp == 0L) {
            diffTimeStamp += 1
        }
        //毫秒转换
        var diffTotalRxBytes = (nowTotalRxBytes - lastTotalRxBytes) * 1000
        val speed = diffTotalRxBytes / diffTimeStamp
        val speedKb = diffTotalRxBytes % diffTimeStamp
        if (isUpSpeed) {
            upLastTimeStamp = nowTimeStamp
            upLastTotalRxBytes = nowTotalRxBytes
        } else {
            downLastTimeStamp = nowTimeStamp
            downLastTotalRxBytes = nowTotalRxBytes
        }
        return Pair(speed, speedKb)
    }

    /**
     * For speeds, converts bytes to bits and scales by 1000, otherwise by 1024; exp is the floor
     * of the log, clamped to 0..3. For example, 2500 bytes/s is 20000 bits, and log1000(20000) ≈
     * 1.43 gives exp 1, which formats 20.0 with the kbit string. At 0 bytes, ln gives negative
     * infinity, which converts to a very negative Int and is clamped to 0.
     */
    fun humanReadableByteCount(bytes: Long, speed: Boolean, res: Resources): String {
        val unit = if (speed) 1000 else 1024
        val exp = (ln((if (speed) 8 * bytes else bytes).toDouble()) / ln(unit.toDouble())).toInt()
            .coerceAtLeast(0).coerceAtMost(3)
        val result = (if (speed) 8 * bytes else bytes) / unit.toDouble().pow(exp.toDouble())
        return if (speed) when (exp) {
            0 -> res.getString(R.string.bits_per_second, result.toFloat())
            1 -> res.getString(R.string.kbits_per_second, result.toFloat())
            2 -> res.getString(R.string.mbits_per_second, result.toFloat())
            else -> res.getString(R.string.gbits_per_second, result.toFloat())
        } else when (exp) {
            0 -> res.getString(R.string.volume_byte, result.toFloat())
            1 -> res.getString(R.string.volume_kbyte, result.toFloat())
            2 -> res.getString(R.string.volume_mbyte, result.toFloat())
            else -> res.getString(R.string.volume_gbyte, result.toFloat())
        }
    }


    fun setBandWidth(speed: Long) {
        // Integer division happens first, so 2500 bytes/s gives 2 * 8 = 16; values under 1024 give
        // 0.
        val nowSpeed: Long = speed / 1024 * 8
        // Only a higher value is stored, so the preference holds the largest rate seen.
        if (nowSpeed > FobSs.appPref.bandwidth) {
            FobSs.appPref.bandwidth = nowSpeed
        }
    }

    fun start(
        updateInterval: Long = 1000,
        callback: suspend (String, String, String, String) -> Unit
    ) {
        isRunning = true
        job = scope.launch {
            var down: Long = 0
            var up: Long = 0
            while (isRunning) {
                val nowTotalDownBytes = TrafficStats.getUidRxBytes(context.applicationInfo.uid)
                // If the per-uid counter reports UNSUPPORTED, 0 is used; otherwise the device-wide
                // total is read.
                val nowTotalDown =
                    if (nowTotalDownBytes == TrafficStats.UNSUPPORTED.toLong()) 0L else TrafficStats.getTotalRxBytes()
                val nowTotalUpBytes = TrafficStats.getUidTxBytes(context.applicationInfo.uid)
                val nowTotalUp =
                    if (nowTotalUpBytes == TrafficStats.UNSUPPORTED.toLong()) 0L else TrafficStats.getTotalTxBytes()

                down = getSpeedValueOrigin(nowTotalDown, false).first
                up = getSpeedValueOrigin(nowTotalUp, true).first

                val downSpeed = humanReadableByteCount(down, true, context.resources)
                val upSpeed = humanReadableByteCount(up, true, context.resources)

                // Receives the raw bytes-per-second value, not the formatted one.
                setBandWidth(down)

                val upSpeedValueAndUnit = getSpeedValueAndUnit(upSpeed)
                val upUnit = upSpeedValueAndUnit.second
                val upValue = upSpeedValueAndUnit.first

                val downSpeedValueAndUnit = getSpeedValueAndUnit(downSpeed)
                val downUnit = downSpeedValueAndUnit.second
                val downValue = downSpeedValueAndUnit.first

                callback(upValue, upUnit, downValue, downUnit)

                // The loop checks isRunning only between delays, while stop also cancels the job
                // directly.
                delay(updateInterval)
            }
        }
    }

    fun stop() {
        // Clearing the baselines makes the next start's first difference run from 0.
        upLastTimeStamp = 0
        upLastTotalRxBytes = 0
        downLastTimeStamp = 0
        downLastTotalRxBytes = 0
        isRunning = false
        job?.cancel()
        job = null
    }
}
