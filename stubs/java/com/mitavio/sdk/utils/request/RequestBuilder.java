/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.utils.request;

import android.os.Build;

import com.mitavio.sdk.OmAds;

import org.json.JSONObject;

public final class RequestBuilder {
    /** The device and SDK fields every request body starts with. */
    public static JSONObject getRequestBodyBaseJson() throws Exception {
        JSONObject body = new JSONObject();
        body.put("ts", System.currentTimeMillis());
        body.put("sdkv", OmAds.getSDKVersion());
        body.put("osv", Build.VERSION.RELEASE);
        body.put("make", Build.MANUFACTURER);
        body.put("model", Build.MODEL);
        return body;
    }
}
