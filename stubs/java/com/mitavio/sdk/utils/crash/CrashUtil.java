/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.utils.crash;

import android.util.Log;

public final class CrashUtil {
    public static final CrashUtil INSTANCE = new CrashUtil();

    public static CrashUtil getSingleton() {
        return INSTANCE;
    }

    public void saveException(Throwable throwable) {
        Log.e("OmAds", "crash", throwable);
    }
}
