/*
 * Writes the test suite's messages to the Android log under one tag, at debug, verbose, info or
 * error level.
 */
package com.mitavio.testsuite.ui;

import android.util.Log;

/**
 * The test suite's log, under one tag.
 */
public class DebugLogger {
    public static final String TAG = "AdTestSuite";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", so Log always receives a
        // non-null string.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
