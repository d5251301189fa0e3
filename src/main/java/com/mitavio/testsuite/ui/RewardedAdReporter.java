/*
 * Relays a network adapter's rewarded-video callbacks to the listener from AdLoaderBase, posting
 * each one onto the main handler so the listener runs there. A successful init asks the adapter to
 * load with this reporter as its callback, so the load result returns here. Show success and show
 * failure go to the listener's matching methods.
 */
package com.mitavio.testsuite.ui;

import com.mitavio.sdk.mediation.AdapterError;
import com.mitavio.sdk.mediation.RewardedVideoCallback;

/**
 * Forwards adapter RewardedVideo callbacks to the listener on the main thread. A successful init starts
 * the load.
 */
public class RewardedAdReporter extends AdLoaderBase implements RewardedVideoCallback {

    @Override
    public void onRewardedVideoInitSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", RewardedVideo Init Success");
        mainHandler.post(() -> {
            if (null != adapter && null != activityRef.get()) {
                // The load starts only while the adapter and the activity are both still present;
                // if the activity is gone, no load starts and the listener hears nothing.
                adapter.loadRewardedVideo(activityRef.get(), placementId, params, RewardedAdReporter.this);
            }
        });
    }

    @Override
    public void onRewardedVideoInitFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", RewardedVideo Init Failed: " + error);
        // Through the load-failure handler, the listener sees an init error as onLoadFailed with
        // the adapter error's code and message.
        onRewardedVideoLoadFailed(error);
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", RewardedVideo Load Success");
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                // Rewarded video hands over no ad object, so null is passed in its place.
                listenerRef.get().onLoadSuccess(requestId, null);
            }
        });
    }

    @Override
    public void onRewardedVideoLoadFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", RewardedVideo Load Failed: " + error);
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                listenerRef.get().onLoadFailed(requestId, error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public void onRewardedVideoShowSuccess() {
        DebugLogger.v("PlacementId: " + placementId + ", RewardedVideo Show Success");
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                listenerRef.get().onShowSuccess(requestId);
            }
        });
    }

    @Override
    public void onRewardedVideoShowFailed(AdapterError error) {
        DebugLogger.v("PlacementId: " + placementId + ", RewardedVideo Show Failed: " + error);
        mainHandler.post(() -> {
            if (null != listenerRef.get()) {
                listenerRef.get().onShowFailed(requestId, error.getCode(), error.getMessage());
            }
        });
    }
}
