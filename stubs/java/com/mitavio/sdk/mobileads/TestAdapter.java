/*
 * Stand-in adapter of the ad mediation SDK com.mitavio.sdk (the maker's own ad service): the adapter
 * of the "Test Network" in adts_networks.json. It serves plain test ads made on the device, so that
 * a load and a show run through the test suite's dispatcher and report back.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavio.sdk.mediation.AdapterError;
import com.mitavio.sdk.mediation.AdnAdInfo;
import com.mitavio.sdk.mediation.BannerAdCallback;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.sdk.mediation.InterstitialAdCallback;
import com.mitavio.sdk.mediation.NativeAdCallback;
import com.mitavio.sdk.mediation.RewardedVideoCallback;
import com.mitavio.sdk.mediation.SplashAdCallback;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TestAdapter extends CustomAdsAdapter {
    public static final AdapterError NO_PLACEMENT = new AdapterError("1001", "placement id is empty");
    public static final AdapterError NOT_READY = new AdapterError("1002", "no ad loaded for this placement");

    /** Placements with a full-screen ad loaded and not yet shown. */
    public final Set<String> loaded = ConcurrentHashMap.newKeySet();
    public final Map<String, Object> bannersAndNatives = new ConcurrentHashMap<>();

    public static boolean hasPlacement(Map<String, Object> params) {
        return params != null && !TextUtils.isEmpty((String) params.get("PlacementId"));
    }

    /** A full-screen test ad: a dialog with the ad's kind and placement. */
    public static void showFullScreen(Activity activity, String kind, String placementId) {
        Dialog dialog = new Dialog(activity);
        TextView text = new TextView(activity);
        text.setText("Test " + kind + " ad\n" + placementId);
        text.setPadding(48, 48, 48, 48);
        dialog.setContentView(text);
        dialog.show();
    }

    @Override
    public void initBannerAd(Activity activity, Map<String, Object> params, BannerAdCallback callback) {
        if (hasPlacement(params)) callback.onBannerAdInitSuccess();
        else callback.onBannerAdInitFailed(NO_PLACEMENT);
    }

    @Override
    public void loadBannerAd(Activity activity, String placementId, Map<String, Object> params, BannerAdCallback callback) {
        if (TextUtils.isEmpty(placementId)) {
            callback.onBannerAdLoadFailed(NO_PLACEMENT);
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Test banner ad\n" + placementId);
        bannersAndNatives.put(placementId, banner);
        callback.onBannerAdLoadSuccess(banner);
    }

    @Override
    public void destroyBannerAd(String placementId) {
        bannersAndNatives.remove(placementId);
    }

    @Override
    public void initNativeAd(Activity activity, Map<String, Object> params, NativeAdCallback callback) {
        if (hasPlacement(params)) callback.onNativeAdInitSuccess();
        else callback.onNativeAdInitFailed(NO_PLACEMENT);
    }

    @Override
    public void loadNativeAd(Activity activity, String placementId, Map<String, Object> params, NativeAdCallback callback) {
        if (TextUtils.isEmpty(placementId)) {
            callback.onNativeAdLoadFailed(NO_PLACEMENT);
            return;
        }
        AdnAdInfo info = new AdnAdInfo("Test native ad", placementId, "Install");
        bannersAndNatives.put(placementId, info);
        callback.onNativeAdLoadSuccess(info);
    }

    @Override
    public void destroyNativeAd(String placementId, AdnAdInfo info) {
        bannersAndNatives.remove(placementId);
    }

    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> params, InterstitialAdCallback callback) {
        if (hasPlacement(params)) callback.onInterstitialAdInitSuccess();
        else callback.onInterstitialAdInitFailed(NO_PLACEMENT);
    }

    @Override
    public void loadInterstitialAd(Activity activity, String placementId, Map<String, Object> params, InterstitialAdCallback callback) {
        if (TextUtils.isEmpty(placementId)) {
            callback.onInterstitialAdLoadFailed(NO_PLACEMENT);
            return;
        }
        loaded.add(placementId);
        callback.onInterstitialAdLoadSuccess();
    }

    @Override
    public void showInterstitialAd(Activity activity, String placementId, InterstitialAdCallback callback) {
        if (!loaded.remove(placementId)) {
            callback.onInterstitialAdShowFailed(NOT_READY);
            return;
        }
        showFullScreen(activity, "interstitial", placementId);
        callback.onInterstitialAdShowSuccess();
    }

    @Override
    public void initRewardedVideo(Activity activity, Map<String, Object> params, RewardedVideoCallback callback) {
        if (hasPlacement(params)) callback.onRewardedVideoInitSuccess();
        else callback.onRewardedVideoInitFailed(NO_PLACEMENT);
    }

    @Override
    public void loadRewardedVideo(Activity activity, String placementId, Map<String, Object> params, RewardedVideoCallback callback) {
        if (TextUtils.isEmpty(placementId)) {
            callback.onRewardedVideoLoadFailed(NO_PLACEMENT);
            return;
        }
        loaded.add(placementId);
        callback.onRewardedVideoLoadSuccess();
    }

    @Override
    public void showRewardedVideo(Activity activity, String placementId, RewardedVideoCallback callback) {
        if (!loaded.remove(placementId)) {
            callback.onRewardedVideoShowFailed(NOT_READY);
            return;
        }
        showFullScreen(activity, "rewarded video", placementId);
        callback.onRewardedVideoShowSuccess();
    }

    @Override
    public void initSplashAd(Activity activity, Map<String, Object> params, SplashAdCallback callback) {
        if (hasPlacement(params)) callback.onSplashAdInitSuccess();
        else callback.onSplashAdInitFailed(NO_PLACEMENT);
    }

    @Override
    public void loadSplashAd(Activity activity, String placementId, Map<String, Object> params, SplashAdCallback callback) {
        if (TextUtils.isEmpty(placementId)) {
            callback.onSplashAdLoadFailed(NO_PLACEMENT);
            return;
        }
        loaded.add(placementId);
        callback.onSplashAdLoadSuccess(placementId);
    }

    @Override
    public void showSplashAd(Activity activity, String placementId, ViewGroup container, SplashAdCallback callback) {
        if (!loaded.remove(placementId)) {
            callback.onSplashAdShowFailed(NOT_READY);
            return;
        }
        showFullScreen(activity, "splash", placementId);
        callback.onSplashAdShowSuccess();
    }
}
