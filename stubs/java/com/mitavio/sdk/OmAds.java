/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OmAds {
    public enum AD_TYPE { NONE }

    public static InitConfiguration configuration;
    public static final Map<String, Object> customTags = new ConcurrentHashMap<>();
    public static String userId;

    public static Map<String, Object> getCustomTags() {
        return customTags;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getSDKVersion() {
        return "1.0.0";
    }

    /** Takes the configuration when it carries an app key; the callback hears the outcome at once. */
    public static void init(Activity activity, InitConfiguration configuration, InitCallback callback) {
        if (configuration == null || TextUtils.isEmpty(configuration.appKey)) {
            callback.onError("appKey is empty");
            return;
        }
        OmAds.configuration = configuration;
        callback.onSuccess();
    }
}
