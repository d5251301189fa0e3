package fast.free.vpn.unblock.speedvpn.log

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 获取时间，格式“yyyy-MM-dd HH:mm:ss”
 * @return 格式化后的时间String，失败时为空串
 */
fun tansToString(time: Long): String {
    var timeString: String = ""
    val pattern = "yyyy-MM-dd HH:mm:ss"

    try {
        // DateFormat.format accepts a Long as epoch milliseconds; a fresh formatter per call
        // avoids sharing a non-thread-safe instance.
        val format = SimpleDateFormat(pattern, Locale.ENGLISH)
        timeString = format.format(time)
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
    return timeString
}
