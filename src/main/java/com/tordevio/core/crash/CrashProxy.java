package com.tordevio.core.crash;

import com.tordevio.core.util.SharePreferenceUtils;

/**
 * 记录最后的crash，标记该进程是否发生crash，存储在sharepreferences中
 */
public class CrashProxy {
    /**
     * Persists across restarts so the next launch can ask isLastCrash. It reads false when never
     * written.
     */
    public static final String LAST_CRASH_KEY = "crashproxy_last_crash";

    // true 表示发生过crash了
    public static void markCrash(boolean tag) {
        SharePreferenceUtils.put(LAST_CRASH_KEY, tag);
    }

    public static boolean isLastCrash() {
        boolean tag = (boolean) SharePreferenceUtils.get(LAST_CRASH_KEY, false);
        return tag;
    }
}
