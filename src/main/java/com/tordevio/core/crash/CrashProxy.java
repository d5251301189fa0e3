/*
 * Keeps one boolean under LAST_CRASH_KEY through SharePreferenceUtils; the uncaught-exception
 * handler sets it true, and isLastCrash reads it with false as the default.
 */
package com.tordevio.core.crash;

import com.tordevio.core.util.SharePreferenceUtils;

/**
 * 记录最后的crash，标记该进程是否发生crash，存储在sharepreferences中
 */
public class CrashProxy {
    public static final String LAST_CRASH_KEY = "crashproxy_last_crash";

    // true 表示发生过crash了
    public static void markCrash(boolean crashed) {
        SharePreferenceUtils.put(LAST_CRASH_KEY, crashed);
    }

    public static boolean isLastCrash() {
        return (boolean) SharePreferenceUtils.get(LAST_CRASH_KEY, false);
    }
}
