/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone, using US
 * locale symbols.
 */
package com.tordevio.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getTimeStr(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
