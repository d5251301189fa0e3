/*
 * Builds per-process log locations, hands them to XlogProxy, and offers helpers to flush, close,
 * collect and zip log files. init must run first: it stores the process name and Context, then
 * initLog derives the root directory, a relative path (/logs for the main process, /logs/<process
 * name> otherwise) and a cache directory, and writes them into XlogProxy's static fields.
 * compressFile builds its path from getDir, which reads that root back, then walks the logs tree
 * through getFileSort and getFiles.
 */
package com.tordevio.core.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tordevio.core.util.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link #flushToDisk()} 将日志从缓冲文件块同步到磁盘
 *
 * {@link #close()}  关闭日志,需要时则重新开始
 *
 * {@link #getDir()} 返回日志根目录
 *
 * {@link #getFileSort} 按照最新日志优先返回排序后的日志文件集合
 *
 * {@link #compressFile} 压缩文件
 */
public class LogHelper {
    public static String sProcessName;
    /**
     * Shared with XlogProxy.getCacheDir and getRootDir; it stays null until init, and those
     * methods and initLog dereference it.
     */
    public static Context mContext;
    public static String TAG = "LogHelper";

    public static void close() {
        try {
            XlogProxy.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The zip is written inside the same logs directory that is scanned; a name ending in .zip
     * fails the .xlog and log.txt filter, so older zips are not repacked. Example: root
     * /data/app/files and out.zip give /data/app/files/logs/out.zip. A missing directory passes an
     * empty list to zipFiles.
     */
    public static void compressFile(String fileName) {
        List<File> fileList = new ArrayList<>();
        File src = null;
        String filePath = getDir() + File.separator + "logs";
        String zipPath = filePath + File.separator + fileName;
        src = new File(filePath);
        if (src.exists()) {
            fileList = getFileSort(filePath);
        }
        LogUtils.d(TAG, "zip path = %s", zipPath);
        try {
            ZipUtils.zipFiles(fileList, new File(zipPath));
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static void flushToDisk() {
        try {
            XlogProxy.flushToDisk();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDir() {
        return XlogProxy.sLogDir;
    }

    /**
     * The comparator hands its arguments to Long.compare swapped, so lastModified sorts
     * descending: files stamped 100 and 200 come out as 200, then 100.
     */
    public static List<File> getFileSort(String path) {
        List<File> fileList = new ArrayList<>();
        fileList = getFiles(path, fileList);
        if (fileList != null && fileList.size() > 0) {
            Collections.sort(fileList, (file, newFile) -> Long.compare(newFile.lastModified(), file.lastModified()));
        }
        return fileList;
    }

    /**
     * Appends matches to the given list and returns that same list, recursing into subdirectories;
     * a non-directory path or a listing that yields null leaves the list unchanged. The suffix
     * test runs on the full path, so crash_log.txt also matches.
     */
    public static List<File> getFiles(String realpath, List<File> files) {
        File realFile = new File(realpath);
        if (realFile.isDirectory()) {
            File[] subfiles = realFile.listFiles();
            if (subfiles != null && subfiles.length > 0) {
                for (File file : subfiles) {
                    if (file.isDirectory()) {
                        getFiles(file.getAbsolutePath(), files);
                    } else {
                        if (file.getAbsolutePath().endsWith(".xlog") || file.getAbsolutePath()
                            .endsWith("log.txt")) {
                            files.add(file);
                        }
                    }
                }
            }
        }
        return files;
    }

    public static String getProcessName() {
        // API 28 names the process itself (the same name as /proc/<pid>/cmdline on a device)
        if (android.os.Build.VERSION.SDK_INT >= 28) return android.app.Application.getProcessName();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/cmdline")));
            // trim strips the trailing NUL padding of cmdline, since those characters sort below
            // space; a null first line throws, is caught, and the method returns the empty string.
            String processName = reader.readLine().trim();
            return processName;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch(IOException exception) {
                exception.printStackTrace();
            }
        }
        return "";
    }

    public static void init(Context context) {
        // Must come before initLog, because isMainProcess reads sProcessName.
        sProcessName = getProcessName();
        mContext = context;
        initLog();
    }

    public static void initLog() {
        try {
            // An empty process name counts as non-main and gives /logs/. Example: process
            // com.app:push gets /logs/com.app:push and cache xlog/com.app:push.
            if (!isMainProcess()) {
                XlogProxy.sLogPath = String.format("/logs/%s", getProcessName());
                XlogProxy.sProcessName = getProcessName();
            } else {
                XlogProxy.sLogPath = "/logs";
            }
            XlogProxy.sLogDir = mContext.getFilesDir() != null
                ? mContext.getFilesDir().getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath();
            String cacheLogDir = isMainProcess() ? "xlog/" : "xlog/" + sProcessName;
            // switchOutputFile replaces this with getCacheDir plus sLogPath whenever it opens a
            // file.
            XlogProxy.sLogCacheDir = mContext.getFilesDir() + File.separator + cacheLogDir;

            XlogProxy.resetRoot(XlogProxy.sLogDir);
            XlogProxy.resetLogPath(XlogProxy.sLogPath);
            LogUtils.setLogEnable(true);
            LogUtils.i(TAG, String.format("log:%s,cache:%s", XlogProxy.sLogDir + XlogProxy.sLogPath,
                XlogProxy.sLogCacheDir));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isMainProcess() {
        return !TextUtils.isEmpty(sProcessName) && mContext.getPackageName().equals(sProcessName);
    }

    /**
     * Read only when switchOutputFile opens a file, so it applies from the next file switch.
     */
    public static void setIsDebug(boolean isDebug) {
        XlogProxy.isDebugLog = isDebug;
    }
}
