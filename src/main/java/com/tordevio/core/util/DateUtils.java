/*
 * Formats and parses date-time text with SimpleDateFormat patterns. Epoch values in seconds or
 * milliseconds become Asia/Shanghai text, text is normalized through one pattern, and text becomes
 * epoch seconds in the device's default zone.
 */
package com.tordevio.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 功能描述:时间工具类
 */
public class DateUtils {

    /**
     * @Description
     * 格式化时间戳
     * @param timestamp 毫秒或者秒为单位的时间戳
     */
    public static String format(long timestamp, String format){
        if (timestamp == 0L) {
            return "";
        }
        // A 10-digit seconds value gains three zeros and becomes 13 digits; any other length, such
        // as 9 or 11 digits, then returns an empty string.
        if (String.valueOf(timestamp).length() == 10) {
            timestamp *= 1000;
        }
        if (String.valueOf(timestamp).length() != 13) {
            return "";
        }
        Date date = new Date(timestamp);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return dateFormat.format(date);
    }

    public static String format(String date,String format){
        Date curDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        try {
            // Parsing and reformatting with the same pattern pads the fields, so "9:5" with
            // "HH:mm" becomes "09:05"; unparseable text returns null.
            curDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return simpleDateFormat.format(curDate);
    }

    /**
     * timeStr format to timestamp
     */

    public static long getTimeByDateStr(String dateStr, String format) {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date dt = null;
        try {
            dt = sdf.parse(dateStr);
            // The result is in seconds, not milliseconds, and a parse failure leaves it 0.
            time = dt.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
