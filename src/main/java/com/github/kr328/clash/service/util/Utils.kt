/*
 * Device and formatting helpers. They wrap a lambda as a BroadcastReceiver, hex-encode bytes, take
 * the MD5 of a string and read the locale's country and the real screen size. getUUid builds a
 * device id by hashing three parts: the serial, a digit string made from the lengths of build
 * properties, and the Android ID.
 */
package com.github.kr328.clash.service.util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.view.WindowManager

import androidx.annotation.RequiresApi

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * onReceive just calls the lambda, so a receiver can be registered from a closure.
 */
fun broadcastReceiver(callback: (Context, Intent) -> Unit): BroadcastReceiver =
    object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = callback(context, intent)
    }

/**
 * bytes转换成十六进制字符串
 */
fun bytesToHex(bytes: ByteArray, upperCase: Boolean): String? {
    val md5str = StringBuffer()
    var num: Int
    for (i in bytes.indices) {
        // Adding 256 maps a negative byte into 0..255, so -1 becomes 255, written ff.
        num = bytes[i].toInt()
        if (num < 0) {
            num += 256
        }
        // Pads single-digit values so that each byte takes two characters: 10 gives 0a.
        if (num < 16) {
            md5str.append("0")
        }
        md5str.append(Integer.toHexString(num))
    }
    return if (upperCase) md5str.toString().toUpperCase() else md5str.toString()
        .toLowerCase()
}

//国家
fun Context.getCountryCode(): String {
    // Country of the configuration's primary locale, such as US; empty if the locale has none.
    return resources.configuration.locale.country
}

//md5加密
fun getMD5(message: String, upperCase: Boolean): String? {
    var digest: MessageDigest
    var bytes: ByteArray? = null
    try {
        digest = MessageDigest.getInstance("MD5")
        // Kotlin's toByteArray encodes as UTF-8.
        bytes = digest.digest(message.toByteArray())
    } catch (e: Exception) {
        e.printStackTrace()
        // A failed digest returns an empty string, not null.
        return ""
    }
    // The 16-byte digest becomes 32 hex characters.
    return bytesToHex(bytes!!, upperCase)
}

//尺寸
@RequiresApi(17)
fun Context.getScreen(): String {
    val mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val point = Point()
    // getRealSize counts the whole display, system bars included; the result reads width x height,
    // such as 1080x2340.
    mWindowManager.defaultDisplay.getRealSize(point)
    return point.x.toString()+"x"+point.y.toString()
}

//UUID获取
@SuppressLint("HardwareIds")
fun Context.getUUid(): String {
    // android系统id
    val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    "手机id： $android_id"
    // 主板序列号
    var serial = "serial"
    // The serial is read by reflection; on any failure the placeholder string stays in the id.
    try {
        serial = Build::class.java.getField("SERIAL").get(null).toString()
    } catch (ignored: Exception) {
    }
    "serial串号： $serial"
    // 主板UUID
    val m_szDevIDShort =
        "93" + Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.USER.length % 10

    // 构建字符串
    val m_szLongId = serial + m_szDevIDShort + android_id

    // MD5算法
    var m = "MD5"
    var digest: MessageDigest? = null
    try {
        digest = MessageDigest.getInstance(m)
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    digest!!.update(m_szLongId.toByteArray(), 0, m_szLongId.length)
    val p_md5Data = digest.digest()
    var m_szUniqueID = StringBuilder()
    for (aP_md5Data in p_md5Data) {
        // Masking gives 0..255, and padding values up to 0xF gives two digits per byte, 32 in all.
        var b = 0xFF and aP_md5Data.toInt()
        if (b <= 0xF) m_szUniqueID.append("0")
        m_szUniqueID.append(Integer.toHexString(b))
    }
    // Lowercased so the id has a single spelling.
    m_szUniqueID = StringBuilder(m_szUniqueID.toString().toLowerCase())
    "uuid： $m_szUniqueID"
    return m_szUniqueID.toString()
}
