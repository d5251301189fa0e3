/*
 * Owns the xlog appender and runs log writes on one low-priority thread created when the class
 * loads. logByLevel posts each message there; that thread reopens the appender whenever the target
 * name differs from mCurrentLog, then writes at the matching level. close and flushToDisk post to
 * the same thread, block the caller up to sMaxWait milliseconds on a latch, then act again from
 * the caller in finally.
 */
package com.tordevio.core.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * {@link #close()}  关闭并且等待 xLogbase 最大值 3000ms
 * {@link #flushToDisk()}  将日志从缓冲文件块同步到磁盘并且等待 xLogbase 最大值 3000ms
 * {@link #logByLevel}  日志等级（2，3，4，5，6）
 * {@link #mCurrentLog} 第一次写入日志时应为空
 *
 */

public class XlogProxy {

    public static boolean isDebugLog = false;

    public static Handler sHandler;

    public static File sRootDir;
    public static long sMaxWait = 3000;
    public static volatile String sLogPath = "/logs";
    public static String sProcessName;
    /**
     * Null means no appender is open; volatile because synchronized methods write it while posted
     * tasks read it without the lock.
     */
    public static volatile String mCurrentLog;
    public static String sLogCacheDir = "/";
    public static String sLogDir = "/";

    public static final String LOG_NAME = "logs";
    public static final String LOG_TYPE_CRASH = "crash";
    public static final String LOG_TYPE_FEEDBACK = "feedback";
    public static final String LOG_TYPE_FEEDBACK_ACTIVE = "active";
    public static final String UE_LOG_NAME = "uncaught_exception";
    public static String TAG;

    static {
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("marsxlog");
        } catch(Exception e) {
        }
        // Tasks posted to this single looper run one at a time in posting order, so a file switch
        // finishes before the write that follows it.
        HandlerThread handlerThread = new HandlerThread("LogThread");
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();
        sHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Whether the posted close finishes, times out or is interrupted, finally calls closeIfNeed
     * again from the caller; the locked null check makes that a no-op if the first already ran. An
     * interrupt is swallowed.
     */
    public static void close() {
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            sHandler.post(() -> {
                closeIfNeed();
                latch.countDown();
            });
            latch.await(sMaxWait, TimeUnit.MILLISECONDS);
        } catch(InterruptedException e) {
        } finally {
            closeIfNeed();
        }
    }

    public static synchronized void closeIfNeed() {
        if (mCurrentLog != null) {
            Log.appenderClose();
            mCurrentLog = null;
        }
    }

    /**
     * The posted task flushes synchronously (true) only when a file is open; finally then requests
     * an asynchronous flush from the caller regardless of timeout.
     */
    public static void flushToDisk() {
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            sHandler.post(() -> {
                if (null != mCurrentLog) {
                    Log.appenderFlush(true);
                }
                latch.countDown();
            });
            latch.await(sMaxWait, TimeUnit.MILLISECONDS);
        } catch(InterruptedException e) {
        } finally {
            Log.appenderFlush(false);
        }
    }

    public static File getCacheDir() {
        return LogHelper.mContext.getCacheDir() != null ? LogHelper.mContext.getCacheDir()
            : Environment.getExternalStorageDirectory();
    }

    public static File getRootDir() {
        sRootDir = LogHelper.mContext.getFilesDir() != null ? LogHelper.mContext.getFilesDir()
            : Environment.getExternalStorageDirectory();
        return sRootDir;
    }

    /**
     * fileName must not be null, since the task calls equals on it. Example: writing to main, then
     * crash, closes main and opens crash before the second write.
     */
    public static void logByLevel(int level, String msg, String tag, String fileName) {
        sHandler.post(() -> {
            if (!fileName.equals(mCurrentLog)) {
                switchOutputFile(fileName);
            }
            logByLevelReal(level, msg, tag);
        });
    }

    /**
     * Levels 2 to 6 map to android.util.Log VERBOSE through ERROR; any other value, such as ASSERT
     * (7), is dropped.
     */
    public static void logByLevelReal(int level, String msg, String tag) {
        switch(level) {
            case android.util.Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case android.util.Log.DEBUG:
                Log.d(tag, msg);
                break;
            case android.util.Log.INFO:
                Log.i(tag, msg);
                break;
            case android.util.Log.WARN:
                Log.w(tag, msg);
                break;
            case android.util.Log.ERROR:
                Log.e(tag, msg);
                break;
            default:
                break;
        }
    }

    public static void resetLogPath(String logPath) {
        sLogPath = logPath;
    }

    public static void resetRoot(String path) {
        File dir = new File(path);
        sRootDir = dir;
        sLogDir = path;
    }

    /**
     * Closes first so only one appender is open. Example: sLogDir /data/app/files plus sLogPath
     * /logs gives /data/app/files/logs.
     */
    public static synchronized void switchOutputFile(String logFile) {
        closeIfNeed();

        String logPath = sLogDir + sLogPath;
        sLogCacheDir = getCacheDir() + sLogPath;

        // level, mode, cache dir, log dir, file name, days to keep cached logs, public key
        if (isDebugLog) {
            Xlog.appenderOpen(Xlog.LEVEL_DEBUG, 1, "", logPath, logFile, 30, "");
            Xlog.setConsoleLogOpen(true);
        } else {
            Xlog.appenderOpen(Xlog.LEVEL_INFO, 1, "", logPath, logFile, 30, "");
            Xlog.setConsoleLogOpen(false);
        }
        // Routes the static Log calls in logByLevelReal to the newly opened Xlog.
        Log.setLogImp(new Xlog());

        // Recorded so logByLevel skips reopening while the name stays the same.
        mCurrentLog = logFile;
    }
}
