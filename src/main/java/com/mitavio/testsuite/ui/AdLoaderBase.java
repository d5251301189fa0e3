package com.mitavio.testsuite.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mitavio.sdk.mediation.CustomAdsAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Base of the reporters: what one request of one placement goes to, and the main-thread handler
 * the adapter's callbacks are forwarded through.
 */
public class AdLoaderBase {
    public String placementId;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public CustomAdsAdapter adapter;
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
    public WeakReference<ShowCallback> listenerRef = new WeakReference<>(null);
    /** The request id the listener is told about. */
    public int requestId;
    public Map<String, Object> params;

    public void setup(Activity activity, CustomAdsAdapter adapter, String placementId, ShowCallback listener, int requestId) {
        this.activityRef = new WeakReference<>(activity);
        this.adapter = adapter;
        this.placementId = placementId;
        this.listenerRef = new WeakReference<>(listener);
        this.requestId = requestId;
    }
}
