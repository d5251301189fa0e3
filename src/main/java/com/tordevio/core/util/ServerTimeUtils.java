package com.tordevio.core.util;

public class ServerTimeUtils {

    /** Milliseconds of the device clock. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Milliseconds of the server's clock; no offset to the server is known, so the device clock. */
    public static long getServerTime() {
        return getCurrentTime();
    }
}
