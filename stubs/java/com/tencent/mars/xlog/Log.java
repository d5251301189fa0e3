/*
 * Stand-in for Tencent Mars xlog's Log (not served by the registry): the front of the log
 * writer. It hands each line to the installed LogImp; see Xlog for the file it writes.
 */
package com.tencent.mars.xlog;

public class Log {

    public interface LogImp {
        void log(int level, String tag, String msg);
        void appenderClose();
        void appenderFlush(boolean isSync);
    }

    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }

    public static void appenderFlush(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }

    public static void v(String tag, String msg) { log(Xlog.LEVEL_VERBOSE, tag, msg); }
    public static void d(String tag, String msg) { log(Xlog.LEVEL_DEBUG, tag, msg); }
    public static void i(String tag, String msg) { log(Xlog.LEVEL_INFO, tag, msg); }
    public static void w(String tag, String msg) { log(Xlog.LEVEL_WARNING, tag, msg); }
    public static void e(String tag, String msg) { log(Xlog.LEVEL_ERROR, tag, msg); }

    private static void log(int level, String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.log(level, tag, msg);
        }
    }
}
