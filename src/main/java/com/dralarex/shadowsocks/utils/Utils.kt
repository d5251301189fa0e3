/*
 * Android helpers that build a receiver from a lambda and read the locale's country, a device
 * fingerprint and the real screen size. The fingerprint joins the build serial, a digit string
 * taken from Build field lengths and ANDROID_ID. It then hashes the result with MD5 into lowercase
 * hex.
 */
package com.dralarex.shadowsocks.utils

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
import java.util.Locale

inline fun broadcastReceiver(crossinline callback: (Context, Intent) -> Unit) : BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            callback(context, intent)
        }
    }
}

fun Context.getCountryCode() = resources.configuration.locale.country

@SuppressLint("HardwareIds")
fun Context.getUUid(): String {
    //获取 ANDROID_ID
    val id = Settings.Secure.getString(
        this.contentResolver,
        Settings.Secure.ANDROID_ID
    )

    //获取设备的硬件序列号
    var serial = "serial"
    try {
        // The serial is read by reflection. If that throws, the literal "serial" stays in the
        // hashed input.
        serial = Build::class.java.getField("SERIAL")[null].toString()
    } catch (e: Exception) {

    }
    //再拿一些硬件信息进行拼接
    val m_szDevIDShort =
        "93" + Build.HOST.length % 10 + Build.ID.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 +
                Build.TYPE.length % 10 + Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 +
                Build.USER.length % 10
    // The order is serial, then the 93 digit string, then ANDROID_ID. Each Build field length mod
    // 10 adds one digit, so a MODEL of 12 chars adds 2.
    val uuidStr = serial + m_szDevIDShort + id

    //获取MD5的消息摘要对象
    var messageDigest: MessageDigest? = null//提供信息摘要算法的功能。
    try {
        messageDigest = MessageDigest.getInstance("MD5")//使用MD5摘要算法。
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    //MD5算法对字符串计算摘要
    messageDigest!!.update(uuidStr.toByteArray(), 0, uuidStr.length)
    //摘要后的字节数据
    val datas = messageDigest!!.digest()//完成哈希计算，返回结果为字节数组

    //字节数据转换为16进制数据表示
    val stringBuilder = StringBuilder()
    for (data in datas) {
        var temp = 0
        //byte转换为int，&0xff 只保留低八位，去掉符号扩展的高位
        temp = data.toInt() and 0xff
        // A byte of -1 becomes 255 and prints as ff. A byte of 5 prints as 5, so a 0 is prepended
        // to give 05. The 16-byte digest therefore always yields 32 chars.
        if (temp <= 0xf) {
            //小于16进行补零操作
            stringBuilder.append("0")
        }
        //int转化成16进制的字符串，再追加
        stringBuilder.append(Integer.toHexString(temp))
    }
    val finalStringBuilder = StringBuilder(stringBuilder.toString().lowercase(Locale.getDefault()))
    return finalStringBuilder.toString()

}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun Context.getScreen(): String {
    val manager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = Point()
    // getRealSize includes system decoration areas, so a 1080 by 2340 panel yields 1080x2340
    // whatever the app window's size.
    manager.defaultDisplay.getRealSize(outMetrics)
    return "${outMetrics.x}x${outMetrics.y}"
}
