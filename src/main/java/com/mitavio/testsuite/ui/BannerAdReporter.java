/*
 * Runs a banner request as init then load. Init success posts loadBannerAd with this reporter as
 * callback, init failure is reported as a load failure, and each load result is posted to the
 * weakly held listener with the request id. The fields read here come from AdLoaderBase.setup.
 */
package com.mitavio.testsuite.ui;

import android.view.View;

import com.mitavio.sdk.mediation.AdapterError;
import com.mitavio.sdk.mediation.BannerAdCallback;

/**
 * Forwards adapter banner callbacks to the listener on the main thread; the loaded view is handed
 * on with the load success.
 */
public class BannerAdReporter extends AdLoaderBase implements BannerAdCallback {

    @Override
    public void onBannerAdInitSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", BannerAd Init Success");
        mainHandler.post(() -> {
            // If the activity has been collected or no adapter was set, the load is skipped and
            // the listener is never told.
            if (null != adapter && null != activityRef.get()) {
                adapter.loadBannerAd(activityRef.get(), placementId, params, BannerAdReporter.this);
            }
        });
    }

    @Override
    public void onBannerAdInitFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", BannerAd Init Failed: " + error);
        onBannerAdLoadFailed(error);
    }

    @Override
    public void onBannerAdLoadSuccess(View view) {
        DebugLogger.v("PlacementId: " + placementId + ", BannerAd Load Success");
        mainHandler.post(() -> {
            // Once the listener has been collected, the result is dropped.
            if (null != listenerRef.get()) {
                listenerRef.get().onLoadSuccess(requestId, view);
            }
        });
    }

    @Override
    public void onBannerAdLoadFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", BannerAd Load Failed: " + error);
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                listenerRef.get().onLoadFailed(requestId, error.getCode(), error.getMessage());
            }
        });
    }
}
