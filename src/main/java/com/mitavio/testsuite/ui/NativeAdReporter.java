/*
 * Relays a network adapter's native-ad callbacks to the listener held by AdLoaderBase, posting
 * each one onto the main handler. A successful init asks the adapter to load with this same
 * reporter as its callback, so load results come back here. An init failure goes through the
 * load-failure path, and a loaded ad's AdnAdInfo is handed to the listener as the ad object.
 */
package com.mitavio.testsuite.ui;

import com.mitavio.sdk.mediation.AdapterError;
import com.mitavio.sdk.mediation.AdnAdInfo;
import com.mitavio.sdk.mediation.NativeAdCallback;

/**
 * Forwards adapter native callbacks to the listener on the main thread; the loaded ad is handed
 * on with the load success.
 */
public class NativeAdReporter extends AdLoaderBase implements NativeAdCallback {

    @Override
    public void onNativeAdInitSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", NativeAd Init Success");
        // The load starts only while both the adapter and the activity reference are still
        // present; otherwise nothing loads and the listener hears nothing.
        mainHandler.post(() -> {
            if (null != adapter && null != activityRef.get()) {
                adapter.loadNativeAd(activityRef.get(), placementId, params, NativeAdReporter.this);
            }
        });
    }

    @Override
    public void onNativeAdInitFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", NativeAd Init Failed: " + error);
        onNativeAdLoadFailed(error);
    }

    @Override
    public void onNativeAdLoadSuccess(AdnAdInfo info) {
        DebugLogger.v("PlacementId: " + placementId + ", NativeAd Load Success");
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                listenerRef.get().onLoadSuccess(requestId, info);
            }
        });
    }

    @Override
    public void onNativeAdLoadFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", NativeAd Load Failed: " + error);
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                listenerRef.get().onLoadFailed(requestId, error.getCode(), error.getMessage());
            }
        });
    }
}
