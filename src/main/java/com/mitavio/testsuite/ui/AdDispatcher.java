/*
 * Routes ad load and show requests from the test suite UI to a network's mediation adapter and
 * reports results through a ShowCallback. loadAd needs an Activity context and stamps the record's
 * start time. It then either initializes OmAds for network 19, hands a valid AdUnit to AdLoadTask
 * on AppExecutors.executor, or calls loadAdAdapter directly. loadAdAdapter builds a params map,
 * fetches a per-type reporter from ReporterCache, binds it to this request and passes it to the
 * adapter's init method. showAd makes the same per-type split but calls the adapter's show
 * methods, or TestSuiteManager for banner and native. cleanupResource empties the shared adapter
 * cache and every reporter map.
 */
package com.mitavio.testsuite.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mitavio.sdk.InitConfiguration;
import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.mediation.CustomAdsAdapter;

import java.util.HashMap;
import java.util.Map;

public class AdDispatcher {
    /**
     * Bound to the main looper, so callbacks posted by notifyLoadFailed run on the UI thread
     * whatever thread the failure happened on.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Clears all five per-type reporter maps; the adapter cache is cleared only when it has been
     * created.
     */
    public static void cleanupResource() {
        if (TestSuiteManager.adapterCache != null) {
            TestSuiteManager.adapterCache.clear();
        }
        ReporterCache.Holder.instance.bannerReporters.clear();
        ReporterCache.Holder.instance.interstitialReporters.clear();
        ReporterCache.Holder.instance.nativeReporters.clear();
        ReporterCache.Holder.instance.splashReporters.clear();
        ReporterCache.Holder.instance.rewardedReporters.clear();
    }

    public static void loadAd(int requestId, final Context context, final int adn, @NonNull final EventRecord record, final ShowCallback callback) {
        // This failure calls onFailed synchronously with an empty network id, unlike the failures
        // inside loadAdAdapter, which post onError.
        if (!(context instanceof Activity)) {
            DebugLogger.error("Context is not Activity");
            if (callback != null) {
                callback.onFailed(requestId, "", "Context is not Activity");
            }
            return;
        }
        final Activity activity = (Activity) context;
        // Set before any branch, so load timing includes OmAds init or the background task's
        // queueing.
        record.startTime = System.currentTimeMillis();
        // Network 19 goes through a full OmAds init with no preloaded ad types; OmInitCallback
        // gets the activity, record, callback and request id to continue from there.
        if (adn == 19) {
            OmAds.init(activity, new InitConfiguration.Builder()
                    .logEnable(true)
                    .appKey(AppKeyProvider.getInstance().appKey)
                    .preloadAdTypes(OmAds.AD_TYPE.NONE)
                    .build(), new OmInitCallback(activity, record, callback, requestId));
        } else {
            // Only a valid AdUnit takes the executor path; an invalid AdUnit, or any other record,
            // is loaded at once on the calling thread with an empty extra.
            if (record instanceof AdUnit && record.isValid()) {
                AdUnit unit = (AdUnit) record;
                AdLoadTask task = new AdLoadTask(activity, unit, callback, requestId, adn);
                AppExecutors.executor.execute(task);
            } else {
                loadAdAdapter(activity, adn, record, callback, requestId, "");
            }
        }
    }

    /**
     * Same as loadAdAdapter with an empty extra, for callers that have no extra value to pass.
     */
    public static void loadAdInternal(Activity activity, int adn, @NonNull EventRecord record, ShowCallback callback, int requestId) {
        loadAdAdapter(activity, adn, record, callback, requestId, "");
    }

    /**
     * Any Throwable raised during config lookup, adapter creation, param building or the adapter's
     * init call is caught and reported through notifyLoadFailed.
     */
    public static void loadAdAdapter(Activity activity, int adn, @NonNull EventRecord record, ShowCallback callback, int requestId, String extra) {
        try {
            AdNetworkInfo adn_info = TestSuiteManager.getNetworkConfig(adn);
            // A network with no config ends the request with an onError posted to the main thread.
            if (null == adn_info) {
                DebugLogger.error("PlacementId: " + record.placementId + ", Ad Load Failed");
                notifyLoadFailed(callback, requestId, "", "Ad Load Failed");
                return;
            }

            Map<String, Object> paramsMap = null;
            CustomAdsAdapter adapter = TestSuiteManager.createAdapter(adn, adn_info.defaultAdapterClass);


            // TestUnitMeta is checked first, so a record of both types gets test params; a plain
            // EventRecord gets an empty map.
            if (record instanceof TestUnitMeta) {
                paramsMap = TestSuiteManager.buildTestParams(adn_info, (TestUnitMeta) record);
            } else if (record instanceof AdUnit) {
                paramsMap = TestSuiteManager.buildAdParams(adn_info, (AdUnit) record, extra);
            } else {
                paramsMap = new HashMap<>();
            }

            // String.valueOf turns a missing "pid" into the string "null"; for example, the empty
            // map built for a plain EventRecord yields pid "null", which then keys the reporter
            // lookup.
            String pid = String.valueOf(paramsMap.get("pid"));
            // ad types: 0 banner, 1 native, 2 rewarded, 3 interstitial, 4 splash
            switch (record.adType) {
                case 0:
                    // Each case fetches the reporter for this network and pid, then setup and
                    // params replace whatever an earlier request left in it before the adapter is
                    // called.
                    BannerAdReporter bannerAdReporter = ReporterCache.Holder.instance.getBannerReporter(adn, pid);
                    bannerAdReporter.setup(activity, adapter, pid, callback, requestId);
                    bannerAdReporter.params = paramsMap;
                    adapter.initBannerAd(activity, paramsMap, bannerAdReporter);
                    break;

                case 3:
                    InterstitialAdReporter interstitialAdReporter = ReporterCache.Holder.instance.getInterstitialReporter(adn, pid);
                    interstitialAdReporter.setup(activity, adapter, pid, callback, requestId);
                    interstitialAdReporter.params = paramsMap;
                    adapter.initInterstitialAd(activity, paramsMap, interstitialAdReporter);
                    break;

                case 2:
                    RewardedAdReporter rewardedAdReporter = ReporterCache.Holder.instance.getRewardedReporter(adn, pid);
                    rewardedAdReporter.setup(activity, adapter, pid, callback, requestId);
                    rewardedAdReporter.params = paramsMap;
                    adapter.initRewardedVideo(activity, paramsMap, rewardedAdReporter);
                    break;

                case 4:
                    SplashAdReporter splashAdReporter = ReporterCache.Holder.instance.getSplashReporter(adn, pid);
                    splashAdReporter.setup(activity, adapter, pid, callback, requestId);
                    splashAdReporter.params = paramsMap;
                    adapter.initSplashAd(activity, paramsMap, splashAdReporter);
                    break;

                case 1:
                    NativeAdReporter nativeAdReporter = ReporterCache.Holder.instance.getNativeReporter(adn, pid);
                    nativeAdReporter.setup(activity, adapter, pid, callback, requestId);
                    nativeAdReporter.params = paramsMap;
                    adapter.initNativeAd(activity, paramsMap, nativeAdReporter);
                default:
                    break;
            }
        } catch (Throwable throwable) {
            // The full throwable text, not only its message, goes to the callback as the reason.
            throwable.printStackTrace();
            DebugLogger.error("PlacementId: " + record.placementId + ", Ad Load Failed: " + throwable.toString());
            notifyLoadFailed(callback, requestId, "", throwable.toString());
        }
    }

    /**
     * adnId is passed through unchanged; every caller in this class passes an empty string.
     */
    public static void notifyLoadFailed(ShowCallback callback, int requestId, String adnId, String reason) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onError(requestId, adnId, reason);
            }
        });
    }

    /**
     * Unlike load, show needs no params map; it resolves an id to show and a reporter per ad type.
     */
    public static void showAd(int requestId, final Context context, final int adn, final EventRecord record, final ShowCallback callback) {
        try {
            if (!(context instanceof Activity)) {
                DebugLogger.error("PlacementId: " + record.placementId + ", " + "Context is not Activity");
                if (callback != null) {
                    callback.onFailed(requestId, "", "Context is not Activity");
                }
                return;
            }
            Activity activity = (Activity) context;
            //获取配置信息
            AdNetworkInfo adn_info = TestSuiteManager.getNetworkConfig(adn);
            // Missing config and missing adapter both end with onFailed called synchronously on
            // the calling thread.
            if (adn_info == null) {
                DebugLogger.error("PlacementId: " + record.placementId + ", " + "Ad Show Failed");
                if (callback != null) {
                    callback.onFailed(requestId, "", "Ad Show Failed");
                }
                return;
            }
            CustomAdsAdapter adapter = TestSuiteManager.createAdapter(adn, adn_info.defaultAdapterClass);
            if (adapter == null) {
                DebugLogger.error("PlacementId: " + record.placementId + ", " + "Ad Show Failed: Adapter is empty");
                if (callback != null) {
                    callback.onFailed(requestId, "", "Ad Show Failed: Adapter is empty");
                }
                return;
            }
            EventRecord targetRecord = record;
            String showId = targetRecord.placementId;
            // For network 19 an AdUnit is shown by its numeric unitId as a string; every other
            // case uses the placementId.
            if (adn == 19 && record instanceof AdUnit) {
                showId = String.valueOf(((AdUnit) record).unitId);
            }

            // The show timestamp overwrites the one set at load time on the same record.
            targetRecord.startTime = System.currentTimeMillis();

            switch (targetRecord.adType) {
                case 0:
                    // Banner and native are shown through TestSuiteManager with the whole record,
                    // so no reporter is fetched here for them.
                    TestSuiteManager.showBannerAd(activity, adapter, targetRecord, callback, requestId);
                    break;

                case 3:
                    // The reporter is looked up by showId, so a later load and show must use the
                    // same pid for the same reporter to be found.
                    InterstitialAdReporter interstitialAdReporter = ReporterCache.Holder.instance.getInterstitialReporter(adn, showId);
                    interstitialAdReporter.setup(activity, adapter, showId, callback, requestId);
                    adapter.showInterstitialAd(activity, showId, interstitialAdReporter);
                    break;

                case 2:
                    RewardedAdReporter rewardedAdReporter = ReporterCache.Holder.instance.getRewardedReporter(adn, showId);
                    rewardedAdReporter.setup(activity, adapter, showId, callback, requestId);
                    adapter.showRewardedVideo(activity, showId, rewardedAdReporter);
                    break;

                case 4:
                    SplashAdReporter splashAdReporter = ReporterCache.Holder.instance.getSplashReporter(adn, showId);
                    splashAdReporter.setup(activity, adapter, showId, callback, requestId);
                    // The third argument is passed as null for splash.
                    adapter.showSplashAd(activity, showId, null, splashAdReporter);
                    break;

                case 1:
                    TestSuiteManager.showNativeAd(activity, adapter, targetRecord, callback, requestId);
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
            // Reports getMessage(), unlike the load path, which reports toString().
            DebugLogger.error("PlacementId: " + record.placementId + ", " + "Ad Show Failed: " + throwable.toString());
            if (callback != null) {
                callback.onFailed(requestId, "", throwable.getMessage());
            }
        }
    }
}
