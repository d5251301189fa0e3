/*
 * Samples traffic counters at a fixed interval on the main coroutine scope and turns the byte
 * growth since the last sample into per-second rates. The rates are formatted as bit rates through
 * Android string resources and handed to the caller as value and unit pairs. Upload and download
 * each keep a previous total and timestamp, which getSpeedValueOrigin reads and replaces on every
 * call. The peak download rate is also recorded in the app preferences, and stop zeroes the
 * samples and cancels the loop.
 */
package com.github.kr328.clash.service.manager

import android.content.Context
import android.content.res.Resources
import android.net.TrafficStats

import com.github.kr328.clash.service.BackgroundApp
import com.github.kr328.clash.service.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.ln
import kotlin.math.pow

class NetWorkSpeedManager constructor(val context: Context) {
    private var upLastTotalRxBytes: Long = 0
    private var upLastTimeStamp: Long = 0
    private var downLastTotalRxBytes: Long = 0
    private var downLastTimeStamp: Long = 0
    private val scope = MainScope()
    private var job: Job? = null
    private var isRunning: Boolean = false

    companion object {
        const val TAG = "NetWorkSpeedManager"
    }

    fun start(
        updateInterval: Long = 1000,
        callBack: suspend (String, String, String, String) -> Unit
    ) {
        /**
         * 根据拼接好的网络速度字符串返回速度值和单位
         */
        fun getSpeedValueAndUnit(speed: String): Pair<String, String> {
            // Splits on spaces, and a missing first or second token falls back to "--" or "Kb/s".
            val splitStrs = speed.split(" ")
            // 网络速度数值
            return Pair(
                splitStrs.getOrNull(0) ?: "--",
                // 网络速度单位
                splitStrs.getOrNull(1) ?: "Kb/s"
            )
        }

        isRunning = true
        job = scope.launch {
            do {
                if (!isRunning) return@launch
                // The uid counters are only checked for support. When supported, the totals for
                // the whole device are read; otherwise the value is 0.
                val nowTotalDownBytes = if (TrafficStats.getUidRxBytes(context.applicationInfo.uid) == TrafficStats.UNSUPPORTED.toLong()) {
                    0L
                } else {
                    TrafficStats.getTotalRxBytes()
                }
                val nowTotalUpBytes = if (TrafficStats.getUidTxBytes(context.applicationInfo.uid) == TrafficStats.UNSUPPORTED.toLong()) {
                    0L
                } else {
                    TrafficStats.getTotalTxBytes()
                }
                // Only the whole bytes-per-second quotient is used, and the remainder in the pair
                // is dropped.
                val downSpeedValue = getSpeedValueOrigin(nowTotalDownBytes, false).first
                val upSpeedValue = getSpeedValueOrigin(nowTotalUpBytes, true).first
                val downSpeed = humanReadableByteCount(downSpeedValue, true , context.resources)
                val upSpeed = humanReadableByteCount(upSpeedValue, true , context.resources)
                setBandWidth(downSpeedValue)
                val downSpeedAndUnit = getSpeedValueAndUnit(downSpeed)
                val downSpeedValFinal = downSpeedAndUnit.first
                val downSpeedUnitFinal = downSpeedAndUnit.second
                val upSpeedAndUnit = getSpeedValueAndUnit(upSpeed)
                val upSpeedValFinal = upSpeedAndUnit.first
                val upSpeedUnitFinal = upSpeedAndUnit.second
                // The callback order is upload value, upload unit, download value, download unit,
                // which is the reverse of the order they are computed in.
                callBack.invoke(
                    upSpeedValFinal,
                    upSpeedUnitFinal,
                    downSpeedValFinal,
                    downSpeedUnitFinal
                )
                delay(updateInterval)
            } while (true)
        }
    }

    fun stop() {
        upLastTotalRxBytes = 0
        upLastTimeStamp = 0
        downLastTotalRxBytes = 0
        downLastTimeStamp = 0
        isRunning = false
        job?.cancel()
        job = null
    }

    /**
     * 根据流量变化值和时间间隔计算网络速度
     */
    private fun getSpeedValue(nowTotal: Long, isUp: Boolean): String {
        val mNetworkSpeedPair = getSpeedValueOrigin(nowTotal, isUp)
        // 理论上可以精确到小数点6位，考虑到国内的带宽，只精确到两位小数
        // 网络速度，永远为正数，上传或下载一个M的流量网速不足为1M/s？
        val speedInt = mNetworkSpeedPair.first
        // 网络速度小数
        var speedFloat = mNetworkSpeedPair.second.toString()
        if (speedFloat.length > 2) {
            speedFloat = speedFloat.subSequence(0, 2).toString()
        }
        return "${speedInt}.${speedFloat}"
    }

    /**
     * Returns the bytes per second since the last call for this direction, as the quotient and the
     * remainder of the division. For example, 3000 new bytes over 1500 ms gives 3000000 / 1500 =
     * 2000 with remainder 0.
     */
    private fun getSpeedValueOrigin(nowTotal: Long, isUp: Boolean): Pair<Long, Long> {
        val nowTimeStamp = System.currentTimeMillis()
        val lastTimeStamp = if (isUp) upLastTimeStamp else downLastTimeStamp
        val lastTotalRxBytes = if (isUp) upLastTotalRxBytes else downLastTotalRxBytes
        var timeStampSpan = nowTimeStamp - lastTimeStamp
        // A zero span, from two samples in the same millisecond, is raised to 1 ms so the division
        // and remainder below cannot throw.
        if (timeStampSpan == 0L) { // 可能会出现divide by zero崩溃
            timeStampSpan += 1
        }
        var downloadSpan = nowTotal - lastTotalRxBytes
        // 相对于两次的时间间隔内的速度
        downloadSpan *= 1000
        val speedInt = downloadSpan.div(timeStampSpan)
        val speedFloat = (downloadSpan % timeStampSpan)
        if (isUp) {
            upLastTimeStamp = nowTimeStamp
            upLastTotalRxBytes = nowTotal
        } else {
            downLastTimeStamp = nowTimeStamp
            // 记录上一次的总下载流量，用于做速度计算时的差数
            downLastTotalRxBytes = nowTotal
        }
        return Pair(speedInt, speedFloat)
    }

    /**
     * Uses powers of 1000 for speeds, where bytes are multiplied by 8 to get bits, and powers of
     * 1024 for sizes. For example, 5000 bytes as a speed is 40000 bits, its log base 1000 is about
     * 1.53, so exp is 1 and the kbits string gets 40.0.
     */
    fun humanReadableByteCount(bytes: Long, speed: Boolean, res: Resources): String {
        val unit = if (speed) 1000 else 1024
        var b = if (speed) bytes * 8 else bytes
        val bytes = b.toDouble()
        // For 0 the logarithm is negative infinity, and its Int conversion is clamped up to 0, so
        // zero uses the bits or byte string. Any value at or above the unit cubed uses the giga
        // string.
        val exp = Math.max(0, Math.min((ln(bytes) / ln(unit.toDouble())).toInt(), 3))
        val th = unit.toDouble().pow(exp)
        val number = (bytes / th).toFloat()
        return if (speed) {
            when (exp) {
                0 -> res.getString(R.string.bits_per_second, number)
                1 -> res.getString(R.string.kbits_per_second, number)
                2 -> res.getString(R.string.mbits_per_second, number)
                else -> res.getString(R.string.gbits_per_second, number)
            }
        } else {
            when (exp) {
                0 -> res.getString(R.string.volume_byte, number)
                1 -> res.getString(R.string.volume_kbyte, number)
                2 -> res.getString(R.string.volume_mbyte, number)
                else -> res.getString(R.string.volume_gbyte, number)
            }
        }
    }

    /**
     * Keeps the maximum in appPref.bandwidth, cutting the rate to whole kibibytes before
     * multiplying by 8; for example, 125000 B/s gives 122 * 8 = 976.
     */
    private fun setBandWidth(speed: Long) {
        val nowSpeed = (speed / 1024) * 8
        with(BackgroundApp) {
            if (nowSpeed > backgroundApp.appPref.bandwidth) {
                backgroundApp.appPref.bandwidth = nowSpeed
            }
        }
    }
}
