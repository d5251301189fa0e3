/*
 * Receives an interstitial adapter's callbacks, logs each at verbose level, and posts the listener
 * calls through mainHandler. Init success goes straight on to loadInterstitialAd with this
 * reporter as the callback. Init failure is reported as a load failure, so the listener hears only
 * load and show outcomes. placementId, params, adapter, activityRef, listenerRef and requestId are
 * inherited from AdLoaderBase.
 */
package com.mitavio.testsuite.ui;

import com.mitavio.sdk.mediation.AdapterError;
import com.mitavio.sdk.mediation.InterstitialAdCallback;

/**
 * Forwards adapter InterstitialAd callbacks to the listener on the main thread. A successful init starts
 * the load.
 */
public class InterstitialAdReporter extends AdLoaderBase implements InterstitialAdCallback {

    @Override
    public void onInterstitialAdInitSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", InterstitialAd Init Success");
        // The load runs on the main thread. It is skipped when the adapter is null or activityRef
        // returns null.
        mainHandler.post(() -> {
            if (null != adapter && null != activityRef.get()) {
                adapter.loadInterstitialAd(activityRef.get(), placementId, params, InterstitialAdReporter.this);
            }
        });
    }

    @Override
    public void onInterstitialAdInitFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", InterstitialAd Init Failed: " + error);
        // The listener receives onLoadFailed carrying the init error's code and message.
        onInterstitialAdLoadFailed(error);
    }

    @Override
    public void onInterstitialAdLoadSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", InterstitialAd Load Success");
        // The listener is looked up when the posted task runs, so a listener that is gone by then
        // is not called.
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                // No ad object is passed for an interstitial.
                listenerRef.get().onLoadSuccess(requestId, null);
            }
        });
    }

    @Override
    public void onInterstitialAdLoadFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", InterstitialAd Load Failed: " + error);
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                // The code and message are taken from the AdapterError of this callback.
                listenerRef.get().onLoadFailed(requestId, error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public void onInterstitialAdShowSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", InterstitialAd Show Success");
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                listenerRef.get().onShowSuccess(requestId);
            }
        });
    }

    @Override
    public void onInterstitialAdShowFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", InterstitialAd Show Failed: " + error);
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                listenerRef.get().onShowFailed(requestId, error.getCode(), error.getMessage());
            }
        });
    }
}
