/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.mediation;

public interface NativeAdCallback {
    void onNativeAdInitSuccess();

    void onNativeAdInitFailed(AdapterError error);

    void onNativeAdLoadSuccess(AdnAdInfo info);

    void onNativeAdLoadFailed(AdapterError error);
}
