/*
 * Stand-in for the ad mediation SDK com.mitavio.sdk (the maker's own ad service, not served by any
 * registry): only the members the ad test suite calls, so that its code builds and runs.
 */
package com.mitavio.sdk.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

/** Base of a network adapter: init, load, show and destroy per ad type. */
public abstract class CustomAdsAdapter {
    public abstract void initBannerAd(Activity activity, Map<String, Object> params, BannerAdCallback callback);

    public abstract void loadBannerAd(Activity activity, String placementId, Map<String, Object> params, BannerAdCallback callback);

    public abstract void destroyBannerAd(String placementId);

    public abstract void initNativeAd(Activity activity, Map<String, Object> params, NativeAdCallback callback);

    public abstract void loadNativeAd(Activity activity, String placementId, Map<String, Object> params, NativeAdCallback callback);

    public abstract void destroyNativeAd(String placementId, AdnAdInfo info);

    public abstract void initInterstitialAd(Activity activity, Map<String, Object> params, InterstitialAdCallback callback);

    public abstract void loadInterstitialAd(Activity activity, String placementId, Map<String, Object> params, InterstitialAdCallback callback);

    public abstract void showInterstitialAd(Activity activity, String placementId, InterstitialAdCallback callback);

    public abstract void initRewardedVideo(Activity activity, Map<String, Object> params, RewardedVideoCallback callback);

    public abstract void loadRewardedVideo(Activity activity, String placementId, Map<String, Object> params, RewardedVideoCallback callback);

    public abstract void showRewardedVideo(Activity activity, String placementId, RewardedVideoCallback callback);

    public abstract void initSplashAd(Activity activity, Map<String, Object> params, SplashAdCallback callback);

    public abstract void loadSplashAd(Activity activity, String placementId, Map<String, Object> params, SplashAdCallback callback);

    public abstract void showSplashAd(Activity activity, String placementId, ViewGroup container, SplashAdCallback callback);
}
