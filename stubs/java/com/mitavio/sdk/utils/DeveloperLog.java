/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.utils;

import android.util.Log;

public final class DeveloperLog {
    public static final String TAG = "OmAds";

    public static void LogD(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }
}
