/*
 * Relays splash ad callbacks from a mediation adapter to the test listener. Each handled callback
 * logs with the placement ID and posts its work to mainHandler, so the listener runs on that
 * handler's thread; if listenerRef yields null when the task runs, the event is dropped.
 * Initialization success starts the load with this object as the callback, so load and show
 * results come back here.
 */
package com.mitavio.testsuite.ui;

import com.mitavio.sdk.mediation.AdapterError;
import com.mitavio.sdk.mediation.SplashAdCallback;

public class SplashAdReporter extends AdLoaderBase implements SplashAdCallback {


    @Override
    public void onSplashAdInitSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", SplashAd Init Success");
        // Loading starts only if the adapter and the activity are both still available when the
        // posted task runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != adapter && null != activityRef.get()) {
                    adapter.loadSplashAd(activityRef.get(), placementId, params, SplashAdReporter.this);
                }
            }
        });
    }

    @Override
    public void onSplashAdInitFailed(final AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", SplashAd Init Failed: " + error);
        // An init failure is reported as a load failure, with the adapter error's code and message
        // under the same requestId.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listenerRef.get()) {
                    listenerRef.get().onLoadFailed(requestId, error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void onSplashAdLoadSuccess(final Object obj) {
        DebugLogger.v("PlacementId: " + placementId + ", SplashAd Load Success");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listenerRef.get()) {
                    // The loaded ad object is passed to the listener unchanged.
                    listenerRef.get().onLoadSuccess(requestId, obj);
                }
            }
        });
    }

    @Override
    public void onSplashAdLoadFailed(final AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", SplashAd Load Failed: " + error);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listenerRef.get()) {
                    listenerRef.get().onLoadFailed(requestId, error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void onSplashAdTick(long ticks) {

    }

    @Override
    public void onSplashAdShowSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", SplashAd Show Success");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listenerRef.get()) {
                    listenerRef.get().onShowSuccess(requestId);
                }
            }
        });
    }

    @Override
    public void onSplashAdShowFailed(final AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", SplashAd Show Failed: " + error);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listenerRef.get()) {
                    listenerRef.get().onShowFailed(requestId, error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void onSplashAdAdClicked() {

    }

    @Override
    public void onSplashAdDismissed() {

    }
}
