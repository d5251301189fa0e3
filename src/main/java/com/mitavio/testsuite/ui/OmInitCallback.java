package com.mitavio.testsuite.ui;

import android.app.Activity;

/**
 * Loads the record through network 19 once the mediation SDK is initialised; an init error
 * reaches the callback as a load error.
 */
public class OmInitCallback implements com.mitavio.sdk.InitCallback {
    public final Activity activity;
    public final EventRecord record;
    public final ShowCallback callback;
    public final int requestId;

    public OmInitCallback(Activity activity, EventRecord record, ShowCallback callback, int requestId) {
        this.activity = activity;
        this.record = record;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess() {
        AdDispatcher.loadAdInternal(activity, 19, record, callback, requestId);
    }

    @Override
    public void onError(String message) {
        AdDispatcher.notifyLoadFailed(callback, requestId, "", message);
    }
}
