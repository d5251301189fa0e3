package com.tordevio.core.log;

import android.util.Log;

/**
 * Logs to logcat and, once {@link LogHelper} has set up the log folder and enabled it, to the
 * xlog file through {@link XlogProxy}. A tag that is not a String or {@link Tags} is named by its
 * class. The message is formatted only when arguments are given, since it may hold a '%'.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "FobLog";
    private static volatile boolean sLogEnable = false;

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void d(String msg) { log(Log.DEBUG, DEFAULT_TAG, msg); }
    public static void i(String msg) { log(Log.INFO, DEFAULT_TAG, msg); }
    public static void w(String msg) { log(Log.WARN, DEFAULT_TAG, msg); }
    public static void e(String msg) { log(Log.ERROR, DEFAULT_TAG, msg); }

    public static void d(Object tag, String format, Object... args) { log(Log.DEBUG, tag, format(format, args)); }
    public static void i(Object tag, String format, Object... args) { log(Log.INFO, tag, format(format, args)); }
    public static void w(Object tag, String format, Object... args) { log(Log.WARN, tag, format(format, args)); }
    public static void e(Object tag, String format, Object... args) { log(Log.ERROR, tag, format(format, args)); }

    public static void uncaughtException(Throwable ex) {
        String msg = Log.getStackTraceString(ex);
        Log.e(XlogProxy.UE_LOG_NAME, msg);
        if (sLogEnable) {
            XlogProxy.logByLevel(Log.ERROR, msg, XlogProxy.UE_LOG_NAME, XlogProxy.UE_LOG_NAME);
        }
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    private static void log(int level, Object tagOwner, String msg) {
        String tag = tagOwner == null ? DEFAULT_TAG
                : (tagOwner instanceof CharSequence || tagOwner instanceof Tags) ? tagOwner.toString()
                : tagOwner.getClass().getSimpleName();
        String text = String.valueOf(msg);
        Log.println(level, tag, text);
        if (sLogEnable) {
            XlogProxy.logByLevel(level, text, tag, XlogProxy.LOG_NAME);
        }
    }
}
