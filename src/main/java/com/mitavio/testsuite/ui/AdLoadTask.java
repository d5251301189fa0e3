package com.mitavio.testsuite.ui;

import android.app.Activity;

/**
 * Loads an instance of the server's setup: run on the executor, it hands the load to the main
 * thread, where the adapters run. No bid endpoint exists, so the payload stays empty.
 */
public class AdLoadTask implements Runnable {
    public final Activity activity;
    public final AdUnit unit;
    public final ShowCallback callback;
    public final int requestId;
    public final int adn;

    public AdLoadTask(Activity activity, AdUnit unit, ShowCallback callback, int requestId, int adn) {
        this.activity = activity;
        this.unit = unit;
        this.callback = callback;
        this.requestId = requestId;
        this.adn = adn;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            AdDispatcher.mainHandler.post(new ListenerNotifier(callback, requestId, "Activity is finishing"));
            return;
        }
        AdDispatcher.mainHandler.post(() -> AdDispatcher.loadAdAdapter(activity, adn, unit, callback, requestId, ""));
    }
}
