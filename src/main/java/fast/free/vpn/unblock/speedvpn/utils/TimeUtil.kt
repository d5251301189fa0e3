/*
 * Formats a count of seconds as zero-padded hours, minutes and seconds.
 */
package fast.free.vpn.unblock.speedvpn.utils

object TimeUtil {
    /**
     * 3725 gives "01 h 02 m 05 s", since 62 minutes carry into 1 hour and 2 minutes. Past 99 hours
     * every digit is printed, so 360000 gives "100 h 00 m 00 s".
     */
    fun getTimeString(time: Int): String {
        var hours = 0 // 时
        var minutes = 0    // 分
        var seconds = 0    // 秒
        seconds = time % 60
        minutes = time / 60
        if (minutes >= 60) {
            hours = minutes / 60
            minutes %= 60
        }
        var strSeconds = if (seconds < 10) "0$seconds" else "$seconds"
        var strMinutes = if (minutes < 10) "0$minutes" else "$minutes"
        var strHours = if (hours < 10) "0$hours" else "$hours"

        if (hours != 0){
            strHours="$strHours"
        }else{
            strHours = "00"
        }
        return "$strHours h $strMinutes m $strSeconds s"
    }
}
