package com.mitavio.testsuite.ui;

import android.content.Context;

import java.util.List;

/**
 * Holds the app key of the app under test; the host sets it before it starts the test suite.
 */
public class AppKeyProvider {
    public static final AppKeyProvider INSTANCE = new AppKeyProvider();
    public volatile String appKey;

    public static AppKeyProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Names the devices that see test ads for a network's app key. Without that network's SDK in
     * the app, the names are only logged.
     */
    public void sendAppKeyReport(Context context, String appKey, List<String> deviceIds) {
        DebugLogger.log("Test devices " + deviceIds + " for app key " + appKey);
    }
}
