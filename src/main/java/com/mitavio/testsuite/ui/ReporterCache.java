/*
 * Keeps reporters for reuse, with one map per ad format. Each getter builds a key from the network
 * id and the placement id and creates a reporter only when that key is absent. Holder.instance is
 * a single shared cache, created when Holder is first loaded.
 */
package com.mitavio.testsuite.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One reporter per ad type, network and placement, made on first use.
 */
public class ReporterCache {
    /**
     * ConcurrentHashMap makes computeIfAbsent atomic, so racing threads still get one reporter per
     * key.
     */
    public final Map<String, BannerAdReporter> bannerReporters = new ConcurrentHashMap<>();
    public final Map<String, InterstitialAdReporter> interstitialReporters = new ConcurrentHashMap<>();
    public final Map<String, NativeAdReporter> nativeReporters = new ConcurrentHashMap<>();
    public final Map<String, SplashAdReporter> splashReporters = new ConcurrentHashMap<>();
    public final Map<String, RewardedAdReporter> rewardedReporters = new ConcurrentHashMap<>();

    public static class Holder {
        public static final ReporterCache instance = new ReporterCache();
    }

    public BannerAdReporter getBannerReporter(int adn, String pid) {
        // Example: network 2 with placement "abc" gives key "2_abc". The formats use separate
        // maps, so the same key in two formats never clashes.
        return bannerReporters.computeIfAbsent(adn + "_" + pid, k -> new BannerAdReporter());
    }

    public InterstitialAdReporter getInterstitialReporter(int adn, String pid) {
        return interstitialReporters.computeIfAbsent(adn + "_" + pid, k -> new InterstitialAdReporter());
    }

    public RewardedAdReporter getRewardedReporter(int adn, String pid) {
        return rewardedReporters.computeIfAbsent(adn + "_" + pid, k -> new RewardedAdReporter());
    }

    public SplashAdReporter getSplashReporter(int adn, String pid) {
        return splashReporters.computeIfAbsent(adn + "_" + pid, k -> new SplashAdReporter());
    }

    public NativeAdReporter getNativeReporter(int adn, String pid) {
        return nativeReporters.computeIfAbsent(adn + "_" + pid, k -> new NativeAdReporter());
    }
}
