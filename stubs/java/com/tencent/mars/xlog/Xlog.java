/*
 * Stand-in for Tencent Mars xlog's Xlog (not served by the registry; the real one writes
 * through libmarsxlog.so). This one writes plain text lines, at or above the level given to
 * appenderOpen, to <logDir>/<namePrefix>_<yyyyMMdd>.xlog, and echoes them to logcat when the
 * console log is open.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    private static final String LEVELS = "VDIWE";
    private static int sLevel = LEVEL_INFO;
    private static boolean sConsole;
    private static Writer sWriter;

    /**
     * mode, cacheDir, cacheDays and pubKey are never read in this stub, so lines go straight to
     * the file as plain text. In Mars they choose sync or async writing, a cache directory and how
     * many days it keeps, and a public key that encrypts the log.
     */
    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                                 String namePrefix, int cacheDays, String pubKey) {
        closeWriter();
        sLevel = level;
        File dir = new File(logDir);
        dir.mkdirs();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            sWriter = new FileWriter(new File(dir, namePrefix + "_" + day + ".xlog"), true);
        } catch (IOException e) {
            sWriter = null;
        }
    }

    public static void setConsoleLogOpen(boolean open) {
        sConsole = open;
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level < sLevel) {
            return;
        }
        if (sConsole) {
            android.util.Log.println(level + 2, tag, msg);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (Xlog.class) {
            if (sWriter == null) {
                return;
            }
            try {
                sWriter.write("[" + LEVELS.charAt(level) + "][" + time + "][" + tag + "] " + msg + "\n");
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void appenderClose() {
        synchronized (Xlog.class) {
            closeWriter();
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (Xlog.class) {
            try {
                if (sWriter != null) {
                    sWriter.flush();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static void closeWriter() {
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException ignored) {
            }
            sWriter = null;
        }
    }
}
