/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.mediation;

public interface SplashAdCallback {
    void onSplashAdInitSuccess();

    void onSplashAdInitFailed(AdapterError error);

    void onSplashAdLoadSuccess(Object obj);

    void onSplashAdLoadFailed(AdapterError error);

    void onSplashAdTick(long ticks);

    void onSplashAdShowSuccess();

    void onSplashAdShowFailed(AdapterError error);

    void onSplashAdAdClicked();

    void onSplashAdDismissed();
}
