/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.mediation;

import android.view.View;

public interface BannerAdCallback {
    void onBannerAdInitSuccess();

    void onBannerAdInitFailed(AdapterError error);

    void onBannerAdLoadSuccess(View view);

    void onBannerAdLoadFailed(AdapterError error);
}
