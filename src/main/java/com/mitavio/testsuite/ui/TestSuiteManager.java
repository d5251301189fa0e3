/*
 * Static helpers that drive an ad-network test suite. initTestSuite fetches the server init config
 * on a background executor. loadConfig merges it with two bundled asset files into the shared
 * adnConfig and builds an empty-result report skeleton, and only then is onSuccess posted to the
 * main thread. After that, adapters are created by reflection and cached per network id, parameter
 * maps are built for them, and loaded ads are shown in dialogs, while recordAdnReport appends
 * per-instance results that buildReportJson serializes and reportToServer posts. The file also
 * holds a toast queue, which initToast must set up before any show call, and layout-solver
 * routines that group constraint widgets and turn widget chains into equations.
 */
package com.mitavio.testsuite.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.banner.AdSize;
import com.mitavio.sdk.mediation.AdnAdInfo;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.sdk.utils.DeveloperLog;
import com.mitavio.sdk.utils.crash.CrashUtil;
import com.mitavio.sdk.utils.request.RequestBuilder;
import com.mitavio.testsuite.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the fields below are process-wide state shared by all callers and
 * threads. Most of them are empty until initTestSuite, loadConfig or initToast has run.
 */
public class TestSuiteManager {

    /**
     * Assigned by loadConfig. getNetworkConfig returns null until then, and the report-building
     * code in loadConfig reads the network list from it.
     */
    public static AdnConfig adnConfig;
    /**
     * Replaced on every loadConfig call. recordAdnReport appends instance results to it, and
     * buildReportJson serializes it; with no report it returns an empty string.
     */
    public static ReportData report;
    /**
     * A new random UUID is generated at the start of each loadConfig and copied into the report as
     * its reportId, so each load produces a distinct report id.
     */
    public static String sessionId;
    /**
     * Holds the banner dialog currently on screen. showBannerAd sets it, and the dialog's dismiss
     * listener clears it again.
     */
    public static BannerDialog dialog;
    /**
     * Maps network id to a single adapter instance. createAdapter creates the map lazily, and
     * entries are never removed.
     */
    public static SparseArray<CustomAdsAdapter> adapterCache;
    /** Where the test suite's server is: the ad service's host, or a stand-in on this machine. */
    public static String serverUrl = "https://s.adserver.example";

    /**
     * One adapter is created per network and reused for as long as the class is loaded. The class
     * name is used only on the first call for a network, so a later call with a different name
     * still gets the cached instance.
     */
    public static CustomAdsAdapter createAdapter(int networkId, String adapterClassName) throws Throwable {
        // The map is created on first use, so a fresh process pays no cost until an adapter is
        // actually requested.
        if (adapterCache == null) {
            adapterCache = new SparseArray<>();
        }
        CustomAdsAdapter adsAdapter = null;
        // Cache hit: the stored adapter is returned and adapterClassName is ignored.
        if (adapterCache.get(networkId) != null) {
            adsAdapter = adapterCache.get(networkId);
        } else {
            // Class.forName throws when the class can't be found, and asSubclass throws
            // ClassCastException when it does not extend CustomAdsAdapter. Either way the
            // Throwable reaches the caller and nothing is cached, so a later call retries the
            // lookup.
            Class<? extends CustomAdsAdapter> subClass =
                    Class.forName(adapterClassName).asSubclass(CustomAdsAdapter.class);
            // getDeclaredConstructor finds the no-argument constructor whatever its visibility,
            // and setAccessible lets newInstance call it even when it is not public. A class with
            // no no-argument constructor throws NoSuchMethodException here.
            Constructor con = subClass.getDeclaredConstructor();
            con.setAccessible(true);
            adsAdapter = (CustomAdsAdapter) con.newInstance();
            // Caching happens only after construction succeeds, so a constructor that throws
            // leaves no entry for this network id.
            adapterCache.put(networkId, adsAdapter);
        }
        return adsAdapter;
    }

    /**
     * Builds the lowercase snake_case parameter map for an instance. Precondition: loadConfig has
     * run and the instance's network id has a config entry, because the network info returned on
     * the next line is dereferenced for app_key without a null check.
     */
    public static Map<String, Object> getAdParams(AdInstance info) {
        Map<String, Object> localParams = new HashMap<>();
        AdNetworkInfo networkInfo = getNetworkConfig(info.networkId);
        localParams.put("app_key", networkInfo.appKey);
        localParams.put("placement_id", info.placementId);
        localParams.put("om_placement_id", info.omPlacementId);
        localParams.put("ad_type", info.adType);
        AdSize bannerSize = info.bannerSize;
        // banner_size is added only when the instance carries a size, so maps for non-banner
        // instances lack that key entirely rather than holding null.
        if (bannerSize != null) {
            localParams.put("banner_size", bannerSize);
        }
        return localParams;
    }

    /**
     * Resolves the adapter class through the loaded network config's defaultAdapterClass and then
     * uses the shared cache in createAdapter. A null unit, or a network id with no config
     * (including before loadConfig), gives null instead of an exception.
     */
    public static CustomAdsAdapter createAdapterForUnit(AdUnit info) throws Throwable {
        if (info == null) {
            return null;
        }
        int networkId = info.networkId;
        AdNetworkInfo networkInfo = getNetworkConfig(networkId);
        if (networkInfo == null) {
            return null;
        }
        return createAdapter(networkId, networkInfo.defaultAdapterClass);
    }

    /**
     * Builds the capitalized-key parameter map passed to an adapter for a given instance. The
     * optional payload is added under pay_load only when non-empty, and the network-specific
     * branches below decide which id fills the id keys.
     */
    public static Map<String, Object> buildAdParams(AdNetworkInfo networkConfig, AdInstance info, String payload) {
        Map<String, Object> localParams = new HashMap<>();
        localParams.put("AppKey", networkConfig.appKey);
        // For network 7, every non-empty placement id in waterfallInstances is passed as zoneIds.
        // When there are none the list is empty, not absent.
        if (networkConfig.networkId == 7) {
            List<String> zoneids = new ArrayList<>();
            if (networkConfig.waterfallInstances != null && !networkConfig.waterfallInstances.isEmpty()) {
                for (AdInstance instance : networkConfig.waterfallInstances) {
                    if (instance != null && !TextUtils.isEmpty(instance.placementId)) {
                        zoneids.add(instance.placementId);
                    }
                }
            }
            localParams.put("zoneIds", zoneids);
        }
        if (!TextUtils.isEmpty(payload)) {
            localParams.put("pay_load", payload);
        }
        // For network 19 the three id keys carry the instance's numeric omPlacementId turned into
        // a string. For every other network they carry the network-side placementId, which may be
        // null or empty since it is not checked here.
        if (networkConfig.networkId == 19) {
            String omPid = String.valueOf(info.omPlacementId);
            localParams.put("InstanceKey", omPid);
            localParams.put("PlacementId", omPid);
            localParams.put("pid", omPid);
        } else {
            String pid = info.placementId;
            localParams.put("InstanceKey", pid);
            localParams.put("PlacementId", pid);
            localParams.put("pid", pid);
        }
        // InstanceId is always the stringified numeric instance id, for example 42 becomes "42",
        // independent of which branch filled the other id keys.
        localParams.put("InstanceId", String.valueOf(info.instanceId));
        // The instance's current ad object is passed through unchanged, which can be null when
        // nothing has been loaded for it yet.
        localParams.put("AdnObject", info.adObject);
        return localParams;
    }

    /**
     * Builds parameters for a test unit read from the bundled test-id asset. Unlike buildAdParams,
     * there are no zoneIds, pay_load or AdnObject entries. Example: appKey "" and placementId "u1"
     * yield AppKey "u1" and "u1" for all four id keys.
     */
    public static Map<String, Object> buildTestParams(AdNetworkInfo networkConfig, TestUnitMeta info) {
        Map<String, Object> localParams = new HashMap<>();
        // When the network has no appKey, the placement id doubles as AppKey; it also fills every
        // id key.
        localParams.put("AppKey",
                TextUtils.isEmpty(networkConfig.appKey) ? info.placementId : networkConfig.appKey);
        localParams.put("pid", info.placementId);
        localParams.put("InstanceKey", info.placementId);
        localParams.put("InstanceId", info.placementId);
        localParams.put("PlacementId", info.placementId);
        return localParams;
    }

    /**
     * Shows a loaded native ad in a NativeAdDialog. When the record is null or its ad object is
     * not an AdnAdInfo, the callback gets onShowFailed with an empty code and nothing is shown; a
     * null callback is simply skipped.
     */
    public static void showNativeAd(Activity activity, CustomAdsAdapter adapter, EventRecord info, ShowCallback callback, int instanceId) {
        if (info == null || !(info.adObject instanceof AdnAdInfo)) {
            if (callback != null) {
                callback.onShowFailed(instanceId, "", "Native Ad Show Failed");
            }
            return;
        }
        AdnAdInfo adObject = (AdnAdInfo) info.adObject;
        NativeAdDialog nativeDialog = new NativeAdDialog(activity);
        nativeDialog.adapter = adapter;
        nativeDialog.adInfo = adObject;
        nativeDialog.adUnit = info;
        // The adapter, ad info and record are assigned to the dialog before setupViews and show
        // are called on it.
        nativeDialog.setupViews();
        nativeDialog.show();
        // On dismiss the record's ad object is cleared and the adapter destroys the native ad for
        // that placement. A later show call with the same record therefore takes the failure path
        // above until a new ad object is stored.
        nativeDialog.setOnDismissListener(dialogInterface -> {
            info.adObject = null;
            adapter.destroyNativeAd(info.placementId, adObject);
        });
        // onShown is reported right after show() returns, not after any later display event.
        if (callback != null) {
            callback.onShown(instanceId);
        }
    }

    /**
     * Shows a loaded banner view in a BannerDialog. Precondition: info is non-null, since its ad
     * object is read directly. An ad object that is not a View reports onShowFailed with an empty
     * code.
     */
    public static void showBannerAd(Activity act, CustomAdsAdapter adapter, EventRecord info, ShowCallback callback, int instanceId) {
        if (!(info.adObject instanceof View)) {
            if (callback != null) {
                callback.onShowFailed(instanceId, "", "Ad Show Failed");
            }
            return;
        }
        View adView = (View) info.adObject;
        final BannerDialog dialog = new BannerDialog(act);
        dialog.setAdView(adView);
        dialog.show();
        // The dialog is published in the static field after show so other code can reach the
        // banner currently on screen.
        TestSuiteManager.dialog = dialog;
        // Dismissal clears the static dialog reference, drops the record's ad object so it cannot
        // be shown again, and asks the adapter to destroy the banner by placement id.
        dialog.setOnDismissListener(dialogInterface -> {
            TestSuiteManager.dialog = null;
            info.adObject = null;
            adapter.destroyBannerAd(info.placementId);
        });
        if (callback != null) {
            callback.onShown(instanceId);
        }
    }

    /**
     * Returns the resource entry name of the view's id, for example "title" for R.id.title. A view
     * without an id, or with an id that is not a resource, makes getResourceEntryName throw, and
     * that exception is turned into "UNKNOWN".
     */
    public static String getViewName(View view) {
        try {
            return view.getContext().getResources().getResourceEntryName(view.getId());
        } catch (Exception ignored) {
            return "UNKNOWN";
        }
    }

    /**
     * Created once by initToast. The toast methods cast it to ToastHandler and use its message
     * queue and showing flag.
     */
    public static ToastHandlerBase toastHandler;
    /**
     * The Toast used for display. checkToastReady treats null as "not initialized" and throws.
     */
    public static Toast toast;

    /**
     * The static field is read into a local once, so the null check and the lookup use the same
     * config object even if loadConfig replaces it in between. The result is null before any
     * config has been stored.
     */
    public static AdNetworkInfo getNetworkConfig(int networkId) {
        AdnConfig config = adnConfig;
        if (config == null) {
            return null;
        }
        return config.networksById.get(networkId);
    }

    /**
     * Assigns the widget to a group for one orientation (0 uses the horizontal group id, anything
     * else the vertical one) and returns that group. Groups are merged when the widget already
     * belongs to a different one, and the chosen group is then passed on to the widget's anchors
     * through applyToGroup.
     */
    public static WidgetGroup applyChainGroup(ConstraintWidget widget, int orientation, ArrayList<WidgetGroup> currentGroups, WidgetGroup currentGroup) {
        int barrierGroup = -1;
        int groupId = orientation == 0 ? widget.horizontalGroupId : widget.verticalGroupId;
        // The widget already has a group id that differs from the current group. If a group with
        // that id is in the list, the current group's widgets are moved into it and the current
        // group is removed from the list, so the two groups merge into the widget's existing one.
        if (groupId != -1 && (currentGroup == null || groupId != currentGroup.id)) {
            for (int j = 0; j < currentGroups.size(); j++) {
                WidgetGroup widgetGroup = currentGroups.get(j);
                if (widgetGroup.id == groupId) {
                    if (currentGroup != null) {
                        currentGroup.moveTo(orientation, widgetGroup);
                        currentGroups.remove(currentGroup);
                    }
                    currentGroup = widgetGroup;
                    break;
                }
            }
        } else if (groupId != -1) {
            // the widget is part of the current group, nothing to do
            return currentGroup;
        }
        // Still no group. A GuidelineHolder first looks for the first child that already has a
        // group id in this orientation and reuses that group if it is in the list; otherwise, and
        // for any other widget, a new group is created. Example: a plain widget with no group id
        // and no current group gets a new WidgetGroup(orientation).
        if (currentGroup == null) {
            if (widget instanceof GuidelineHolder) {
                GuidelineHolder guideline = (GuidelineHolder) widget;
                for (int j = 0; j < guideline.childCount; j++) {
                    ConstraintWidget w = guideline.children[j];
                    if (orientation == 0 && w.horizontalGroupId != -1) {
                        barrierGroup = w.horizontalGroupId;
                        break;
                    } else if (orientation == 1 && w.verticalGroupId != -1) {
                        barrierGroup = w.verticalGroupId;
                        break;
                    }
                }
                if (barrierGroup != -1) {
                    for (int j = 0; j < currentGroups.size(); j++) {
                        WidgetGroup widgetGroup = currentGroups.get(j);
                        if (widgetGroup.id == barrierGroup) {
                            currentGroup = widgetGroup;
                            break;
                        }
                    }
                }
            }
            if (currentGroup == null) {
                currentGroup = new WidgetGroup(orientation);
            }
            currentGroups.add(currentGroup);
        }
        // The widget's group id and anchors are processed only when add returns true. A widget
        // whose add returns false is therefore not walked again, which keeps linked anchors from
        // revisiting the same widget.
        if (currentGroup.add(widget)) {
            if (widget instanceof BarrierHolder) {
                BarrierHolder barrier = (BarrierHolder) widget;
                // A barrier's helper is grouped in the opposite orientation to the barrier type:
                // type 0 maps to orientation 1, and any other type maps to orientation 0.
                int type = barrier.barrierType == 0 ? 1 : 0;
                barrier.helper.applyToGroup(type, currentGroups, currentGroup);
            }
            // Horizontal grouping follows the left and right anchors, vertical grouping follows
            // top, bottom and baseline, and the center anchor is followed in both cases.
            if (orientation == 0) {
                widget.horizontalGroupId = currentGroup.id;
                widget.leftAnchor.applyToGroup(orientation, currentGroups, currentGroup);
                widget.rightAnchor.applyToGroup(orientation, currentGroups, currentGroup);
            } else {
                widget.verticalGroupId = currentGroup.id;
                widget.topAnchor.applyToGroup(orientation, currentGroups, currentGroup);
                widget.bottomAnchor.applyToGroup(orientation, currentGroups, currentGroup);
                widget.baselineAnchor.applyToGroup(orientation, currentGroups, currentGroup);
            }
            widget.centerAnchor.applyToGroup(orientation, currentGroups, currentGroup);
        }
        return currentGroup;
    }

    /**
     * Linear search that returns the first group whose id matches, or null when none does or the
     * list is empty.
     */
    public static WidgetGroup findGroupById(ArrayList<WidgetGroup> groups, int id) {
        for (int i = 0, groupsSize = groups.size(); i < groupsSize; i++) {
            WidgetGroup group = groups.get(i);
            if (id == group.id) {
                return group;
            }
        }
        return null;
    }

    /**
     * Blocking GET of the inspector init data, so it must run off the main thread. The device id
     * comes from the cached advertising id, then a fresh query, and falls back to an empty string.
     * Only an HTTP 200 with a non-empty body is parsed. No response, any other status, an empty
     * body, or a parse failure (its stack trace is printed) all give null.
     */
    @WorkerThread
    public static AdInspectorConfig fetchAdInspectorInfo(Context context, String appKey) {
        String deviceId = AdvertisingIdProvider.getAdvertisingId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AdvertisingIdProvider.queryAdvertisingId(context);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        // Build Get URL
        String url = serverUrl + "/adi/init?v=1&sdkv="
                + OmAds.getSDKVersion()
                + "&k=" + appKey
                + "&did=" + deviceId;

        // Timeouts are in milliseconds: 30 seconds to connect and 60 seconds to read the response.
        HttpRequest.Builder builder = createGetRequest();
        builder.url = url;
        builder.connectTimeout = 30000;
        builder.readTimeout = 60000;
        HttpResponse httpResponse = builder.execute();
        if (httpResponse == null) {
            return null;
        }
        try {
            int httpCode = httpResponse.statusCode;
            if (httpCode != 200) {
                return null;
            } else {
                // The body is decoded as UTF-8 before parsing. A malformed body makes
                // parseAdInspectorInfo throw, and the catch below turns that into a null result.
                String responseBody = new String(httpResponse.body.toBytes(), "UTF-8");
                if (!TextUtils.isEmpty(responseBody)) {
                    return parseAdInspectorInfo(responseBody);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // This runs on every path once a response exists, including the early return for a
            // non-200 status, so the connection is always closed. Close errors are ignored.
            try {
                httpResponse.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Absent or empty arrays leave networks and placements null rather than empty. Array elements
     * that are not objects are skipped.
     */
    public static AdInspectorConfig parseAdInspectorInfo(String data) throws JSONException {
        AdInspectorConfig initData = new AdInspectorConfig();
        // The JSONObject constructor throws JSONException for text that is not a JSON object, and
        // that exception propagates to the caller.
        JSONObject mainJson = new JSONObject(data);
        initData.appId = mainJson.optString("appId");
        // plat defaults to -1 when missing, while abt and testAdn default to 0 through optInt's
        // fallback.
        initData.platform = mainJson.optInt("plat", -1);
        initData.appName = mainJson.optString("appName");
        initData.abTest = mainJson.optInt("abt");
        initData.testAdn = mainJson.optInt("testAdn");
        mainJson.optInt("d");
        initData.icon = mainJson.optString("icon");
        mainJson.optString("ip");
        initData.region = mainJson.optString("region");
        JSONArray adnsJsonArray = mainJson.optJSONArray("adns");
        List<AdInspectorConfig.Network> list = null;
        if (adnsJsonArray != null && adnsJsonArray.length() > 0) {
            int length = adnsJsonArray.length();
            list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = adnsJsonArray.optJSONObject(i);
                AdInspectorConfig.Network network = null;
                if (jsonObject != null) {
                    network = new AdInspectorConfig.Network();
                    // A network entry without id gets -1. Its name and description become empty
                    // strings when missing.
                    network.id = jsonObject.optInt("id", -1);
                    network.name = jsonObject.optString("n");
                    network.description = jsonObject.optString("descn");
                    jsonObject.optInt("adtype");
                }
                if (network != null) {
                    list.add(network);
                }
            }
        }
        initData.networks = list;
        JSONArray plJsonArray = mainJson.optJSONArray("pls");
        List<AdInspectorPlacement> placements = null;
        if (plJsonArray != null && plJsonArray.length() > 0) {
            int length = plJsonArray.length();
            placements = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = plJsonArray.optJSONObject(i);
                AdInspectorPlacement placement = null;
                if (jsonObject != null) {
                    placement = new AdInspectorPlacement();
                    placement.id = jsonObject.optInt("id", -1);
                    placement.type = jsonObject.optInt("t", -1);
                    placement.name = jsonObject.optString("n");
                    placement.checkStatus = jsonObject.optInt("cs");
                    placement.platformType = jsonObject.optInt("pt");
                    // Each key of the rfs object is parsed as an integer and mapped to its optInt
                    // value in a TreeMap, so entries come out in ascending numeric order. Example:
                    // {"10":3,"2":5} gives 2→5 then 10→3. A non-numeric key makes Integer.valueOf
                    // throw NumberFormatException, which leaves the method.
                    JSONObject rfs = jsonObject.optJSONObject("rfs");
                    if (rfs != null) {
                        Map<Integer, Integer> rateLimits = new TreeMap<>();
                        Iterator<String> keys = rfs.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            int limit = rfs.optInt(key);
                            rateLimits.put(Integer.valueOf(key), limit);
                        }
                        placement.rateLimits = rateLimits;
                    }
                    JSONArray inJsonArray = jsonObject.optJSONArray("ins");
                    List<NamedCount> instances = null;
                    // The per-placement instance list follows the same rule as the top-level
                    // arrays: it stays null when ins is absent or empty, and non-object elements
                    // are dropped.
                    if (inJsonArray != null && inJsonArray.length() > 0) {
                        int inLength = inJsonArray.length();
                        instances = new ArrayList<>();
                        for (int j = 0; j < inLength; j++) {
                            JSONObject inJsonObject = inJsonArray.optJSONObject(j);
                            NamedCount instance = null;
                            if (inJsonObject != null) {
                                instance = new NamedCount();
                                inJsonObject.optInt("id", -1);
                                inJsonObject.optString("k");
                                inJsonObject.optInt("m", -1);
                                // Only n and hb are kept, as name and count. hb defaults to 0 when
                                // missing.
                                instance.name = inJsonObject.optString("n");
                                instance.count = inJsonObject.optInt("hb");
                                inJsonObject.optLong("hbt");
                            }
                            if (instance != null) {
                                instances.add(instance);
                            }
                        }
                    }
                    placement.instances = instances;
                }
                if (placement != null) {
                    placements.add(placement);
                }
            }
        }
        initData.placements = placements;
        return initData;
    }

    /**
     * Blocking GET of a single mediation rule by id, following the same device-id, timeout and
     * error handling as fetchAdInspectorInfo. The result is null unless the server answers 200
     * with a non-empty body that parses.
     */
    @WorkerThread
    public static MediationRule fetchMediationRule(Context context, String appKey, int ruleId) {
        String deviceId = AdvertisingIdProvider.getAdvertisingId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AdvertisingIdProvider.queryAdvertisingId(context);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        // Build Get URL
        String url = serverUrl + "/adi/rule?v=1&sdkv="
                + OmAds.getSDKVersion()
                + "&k=" + appKey
                + "&ruleId=" + ruleId
                + "&did=" + deviceId;

        HttpRequest.Builder builder = createGetRequest();
        builder.url = url;
        builder.connectTimeout = 30000;
        builder.readTimeout = 60000;
        HttpResponse httpResponse = builder.execute();
        if (httpResponse == null) {
            return null;
        }
        try {
            int httpCode = httpResponse.statusCode;
            if (httpCode != 200) {
                return null;
            } else {
                String responseBody = new String(httpResponse.body.toBytes(), "UTF-8");
                if (!TextUtils.isEmpty(responseBody)) {
                    return parseMediationRule(responseBody);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                httpResponse.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Only the four string arrays are kept on the rule; each stays null when its key is absent or
     * its array is empty. optString converts non-string elements to their string form, for example
     * 9 becomes "9". Malformed input throws JSONException to the caller.
     */
    public static MediationRule parseMediationRule(String data) throws JSONException {
        MediationRule rule = new MediationRule();
        JSONObject mainJson = new JSONObject(data);
        mainJson.optInt("id");
        mainJson.optString("name");
        mainJson.optInt("ta");
        JSONArray regionJsonArray = mainJson.optJSONArray("region");
        if (regionJsonArray != null && regionJsonArray.length() > 0) {
            int length = regionJsonArray.length();
            List<String> regions = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                regions.add(regionJsonArray.optString(i));
            }
            rule.regions = regions;
        }

        JSONArray osJsonArray = mainJson.optJSONArray("osv");
        if (osJsonArray != null && osJsonArray.length() > 0) {
            int length = osJsonArray.length();
            List<String> osVersions = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                osVersions.add(osJsonArray.optString(i));
            }
            rule.osVersions = osVersions;
        }

        JSONArray appvJsonArray = mainJson.optJSONArray("appv");
        if (appvJsonArray != null && appvJsonArray.length() > 0) {
            int length = appvJsonArray.length();
            List<String> appVersions = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                appVersions.add(appvJsonArray.optString(i));
            }
            rule.appVersions = appVersions;
        }

        JSONArray tagsJsonArray = mainJson.optJSONArray("tags");
        if (tagsJsonArray != null && tagsJsonArray.length() > 0) {
            int length = tagsJsonArray.length();
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                tags.add(tagsJsonArray.optString(i));
            }
            rule.tags = tags;
        }
        return rule;
    }

    /**
     * Synchronized on the class, like flushToastQueue, so the queue and the showing flag are
     * updated by one thread at a time. It throws IllegalStateException when initToast has not run.
     * Once the display loop is running, further calls only enqueue their message.
     */
    public static synchronized void showToastMessage(CharSequence s) {
        checkToastReady();
        ToastHandler handler = (ToastHandler) toastHandler;
        // Drop the oldest message when the queue is full
        if (!handler.messageQueue.offer(s)) {
            handler.messageQueue.poll();
            handler.messageQueue.offer(s);
        }
        // The display loop is started only when it is not already running: the flag is set first,
        // then message 1 is sent after 100 ms.
        if (!handler.showing) {
            handler.showing = true;
            handler.sendEmptyMessageDelayed(1, 100L);
        }
    }

    /**
     * Guard called by every toast entry point; a null toast means initToast has not completed.
     */
    public static void checkToastReady() {
        if (toast == null) {
            throw new IllegalStateException("ToastUtils has not been initialized");
        }
    }

    /**
     * Throws NullPointerException with a fixed message when the argument is null, and does nothing
     * otherwise.
     */
    public static void checkNotNull(Object object) {
        Objects.requireNonNull(object, "are you ok?");
    }

    /**
     * A null argument is ignored, and any exception thrown by close is swallowed, so callers can
     * use it in finally blocks without extra handling.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Blocking GET of the test suite init config, used by initTestSuite on the executor thread.
     * Unlike the inspector fetch, the app key comes from the AppKeyProvider singleton instead of a
     * parameter, and the endpoint uses v=2. Errors are handled the same way: any failure gives
     * null.
     */
    @WorkerThread
    public static InitConfig fetchInitConfig(Context context) {
        String deviceId = AdvertisingIdProvider.getAdvertisingId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AdvertisingIdProvider.queryAdvertisingId(context);
        }
        String appKey = AppKeyProvider.getInstance().appKey;
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        // Build Get URL
        String url = serverUrl + "/ts/init?v=2&sdkv="
                + OmAds.getSDKVersion()
                + "&k=" + appKey
                + "&did=" + deviceId;

        HttpRequest.Builder builder = createGetRequest();
        builder.url = url;
        builder.connectTimeout = 30000;
        builder.readTimeout = 60000;
        HttpResponse httpResponse = builder.execute();
        if (httpResponse == null) {
            return null;
        }
        try {
            int httpCode = httpResponse.statusCode;
            if (httpCode != 200) {
                return null;
            } else {
                String responseBody = new String(httpResponse.body.toBytes(), "UTF-8");
                if (!TextUtils.isEmpty(responseBody)) {
                    return parseInitConfig(responseBody);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                httpResponse.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Networks, app keys and placements stay null when their arrays are absent or empty. Ids and types
     * default to -1 when missing.
     */
    public static InitConfig parseInitConfig(String data) throws JSONException {
        InitConfig initData = new InitConfig();
        JSONObject mainJson = new JSONObject(data);
        initData.appId = mainJson.optString("appId");
        initData.platform = mainJson.optInt("plat", -1);
        initData.appName = mainJson.optString("appName");

        JSONArray adsJsonArray = mainJson.optJSONArray("adns");
        List<InitConfig.Network> networks = null;
        if (adsJsonArray != null && adsJsonArray.length() > 0) {
            int length = adsJsonArray.length();
            networks = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = adsJsonArray.optJSONObject(i);
                InitConfig.Network node = null;
                if (jsonObject != null) {
                    node = new InitConfig.Network();
                    node.id = jsonObject.optInt("id", -1);
                    jsonObject.optString("n");
                    node.description = jsonObject.optString("descn");
                    // adtype falls back to -1 when missing; name is read but not stored.
                    node.adType = jsonObject.optInt("adtype", -1);
                    // adpvs lists adapter versions. Each entry keeps adpv as its version and the
                    // adnvs strings as its SDK versions; sdkVersions stays null when adnvs is
                    // absent or empty, and non-object entries are dropped.
                    JSONArray kvJsonArray = jsonObject.optJSONArray("adpvs");
                    List<InitConfig.Network.AdapterVersion> entries = null;
                    if (kvJsonArray != null && kvJsonArray.length() > 0) {
                        int kvLength = kvJsonArray.length();
                        entries = new ArrayList<>(kvLength);
                        for (int k = 0; k < kvLength; k++) {
                            JSONObject kvJsonObject = kvJsonArray.optJSONObject(k);
                            InitConfig.Network.AdapterVersion entry = null;
                            if (kvJsonObject != null) {
                                entry = new InitConfig.Network.AdapterVersion();
                                entry.version = kvJsonObject.optString("adpv");
                                JSONArray valueJsonArray = kvJsonObject.optJSONArray("adnvs");
                                if (valueJsonArray != null && valueJsonArray.length() > 0) {
                                    List<String> values = new ArrayList<>();
                                    entry.sdkVersions = values;
                                    for (int j = 0; j < valueJsonArray.length(); j++) {
                                        values.add(valueJsonArray.optString(j));
                                    }
                                }
                            }
                            if (entry != null) {
                                entries.add(entry);
                            }
                        }
                    }
                    node.adapterVersions = entries;
                }
                if (node != null) {
                    networks.add(node);
                }
            }
        }
        initData.networks = networks;

        JSONArray msJsonArray = mainJson.optJSONArray("ms");
        List<InitConfig.NetworkAppKey> appKeys = null;
        if (msJsonArray != null && msJsonArray.length() > 0) {
            appKeys = new ArrayList<>();
            int length = msJsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = msJsonArray.optJSONObject(i);
                InitConfig.NetworkAppKey key = null;
                if (jsonObject != null) {
                    key = new InitConfig.NetworkAppKey();
                    key.id = jsonObject.optInt("id", -1);
                    jsonObject.optString("n");
                    // The network-specific app key is taken from k; a missing k gives an empty
                    // string, and id defaults to -1.
                    key.appKey = jsonObject.optString("k");
                }
                if (key != null) {
                    appKeys.add(key);
                }
            }
        }
        initData.appKeys = appKeys;

        JSONArray plJsonArray = mainJson.optJSONArray("pls");
        List<InitConfig.Placement> placements = null;
        if (plJsonArray != null && plJsonArray.length() > 0) {
            placements = new ArrayList<>();
            int length = plJsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = plJsonArray.optJSONObject(i);
                InitConfig.Placement placement = null;
                if (jsonObject != null) {
                    placement = new InitConfig.Placement();
                    // The allowed-type set is static on ReasonFormatter. It is created and filled
                    // with 0 to 4 only when null or empty, so contents added by other code decide
                    // the filter. A placement whose t is not in the set, including a missing t
                    // read as -1, is skipped by continue and adds nothing to the list.
                    int type = jsonObject.optInt("t", -1);
                    if (ReasonFormatter.allowedTypes == null) {
                        ReasonFormatter.allowedTypes = new HashSet<>();
                    }
                    if (ReasonFormatter.allowedTypes.isEmpty()) {
                        ReasonFormatter.allowedTypes.add(0);
                        ReasonFormatter.allowedTypes.add(1);
                        ReasonFormatter.allowedTypes.add(2);
                        ReasonFormatter.allowedTypes.add(3);
                        ReasonFormatter.allowedTypes.add(4);
                    }
                    if (!ReasonFormatter.allowedTypes.contains(type)) {
                        continue;
                    }
                    placement.id = jsonObject.optInt("id", -1);
                    // adType holds the same "t" value that passed the filter.
                    placement.adType = jsonObject.optInt("t", -1);
                    placement.name = jsonObject.optString("n");
                    JSONArray insJsonArray = jsonObject.optJSONArray("ins");
                    List<InitConfig.Placement.Instance> instances = null;
                    if (insJsonArray != null && insJsonArray.length() > 0) {
                        int inLength = insJsonArray.length();
                        instances = new ArrayList<>();
                        for (int j = 0; j < inLength; j++) {
                            JSONObject inJsonObject = insJsonArray.optJSONObject(j);
                            InitConfig.Placement.Instance instance = null;
                            if (inJsonObject != null) {
                                instance = new InitConfig.Placement.Instance();
                                // Instance fields fall back to -1 for missing id and m, an empty
                                // string for k and n, and 0 for hb.
                                instance.id = inJsonObject.optInt("id", -1);
                                instance.placementKey = inJsonObject.optString("k");
                                instance.networkId = inJsonObject.optInt("m", -1);
                                instance.name = inJsonObject.optString("n");
                                instance.status = inJsonObject.optInt("hb");
                                inJsonObject.optLong("hbt");
                            }
                            if (instance != null) {
                                instances.add(instance);
                            }
                        }
                    }
                    placement.instances = instances;
                }
                if (placement != null) {
                    placements.add(placement);
                }
            }
        }
        initData.placements = placements;
        return initData;
    }

    /**
     * Builds the process-wide network config and report from two bundled asset files plus the
     * server InitConfig, then sends an app-key report. readAssetText throws IOException for a
     * missing asset, and that exception reaches the caller. Order matters: sessionId is set before
     * the report copies it, and adnConfig is stored before applyConfig and before the report loop
     * reads it.
     */
    public static void loadConfig(Context context, InitConfig data) throws Throwable {
        sessionId = UUID.randomUUID().toString();
        // 读取本地asset中的adnetwork配置列表
        String fileConfigData = readAssetText(context, "adts_networks.json");
        List<AdNetworkInfo> networks = new ArrayList<>();
        // Any failure while parsing the network file is swallowed. Networks parsed before the
        // failing element stay in the list, so a bad file can leave it partly filled or empty.
        try {
            JSONArray networkArray = new JSONArray(fileConfigData);
            int networkNum = networkArray.length();

            if (networkNum != 0) {
                for (int index = 0; index < networkNum; index++) {
                    JSONObject networkObject = networkArray.optJSONObject(index);

                    // A missing mId becomes -1. The string fields become empty strings when their
                    // keys are missing.
                    int networkId = networkObject.optInt("mId", -1);
                    AdNetworkInfo networkConfig = new AdNetworkInfo();
                    networkConfig.networkId = networkId;
                    networkConfig.setName(networkObject.optString("name"));
                    networkConfig.defaultAdapterClass = networkObject.optString("adapterClass");
                    networkConfig.adapterVersion = networkObject.optString("adapterVersionName");
                    networkConfig.sdkClassName = networkObject.optString("sdkClass");
                    networkObject.optString("customEventName");
                    JSONArray requiredPermissions = networkObject.optJSONArray("requiredPermissions");
                    // Each required-component list stays null when its array is absent or empty,
                    // so consumers must handle null rather than an empty list.
                    if (requiredPermissions != null && requiredPermissions.length() > 0) {
                        List<String> permissions = new ArrayList<>();
                        for (int i = 0; i < requiredPermissions.length(); i++) {
                            permissions.add(requiredPermissions.optString(i));
                        }
                        networkConfig.requiredPermissions = permissions;
                    }
                    JSONArray requiredActivities = networkObject.optJSONArray("requiredActivities");
                    if (requiredActivities != null && requiredActivities.length() > 0) {
                        List<String> activities = new ArrayList<>();
                        for (int i = 0; i < requiredActivities.length(); i++) {
                            activities.add(requiredActivities.optString(i));
                        }
                        networkConfig.requiredActivities = activities;
                    }
                    JSONArray requiredReceivers = networkObject.optJSONArray("requiredReceivers");
                    if (requiredReceivers != null && requiredReceivers.length() > 0) {
                        List<String> receivers = new ArrayList<>();
                        for (int i = 0; i < requiredReceivers.length(); i++) {
                            receivers.add(requiredReceivers.optString(i));
                        }
                        networkConfig.requiredReceivers = receivers;
                    }
                    JSONArray requiredProviders = networkObject.optJSONArray("requiredProviders");
                    if (requiredProviders != null && requiredProviders.length() > 0) {
                        List<String> providers = new ArrayList<>();
                        for (int i = 0; i < requiredProviders.length(); i++) {
                            providers.add(requiredProviders.optString(i));
                        }
                        networkConfig.requiredProviders = providers;
                    }
                    JSONArray requiredMetadata = networkObject.optJSONArray("requiredMetadata");
                    if (requiredMetadata != null && requiredMetadata.length() > 0) {
                        List<String> metadata = new ArrayList<>();
                        for (int i = 0; i < requiredMetadata.length(); i++) {
                            metadata.add(requiredMetadata.optString(i));
                        }
                        networkConfig.requiredMetadata = metadata;
                    }

                    networks.add(networkConfig);
                }
            }
        } catch (Exception ignored) {
        }
        AdnConfig adnetworks = new AdnConfig(networks);
        String testunitIds = readAssetText(context, "adts_testids.json");
        Map<Integer, List<AdUnit>> adUnits = null;
        try {
            // The test-id file is an array of {mId, testIds:[{type, unitID}]}. Each network id
            // maps to a list of TestUnitMeta units, and a repeated mId replaces the earlier list.
            // Any exception discards the whole map, so one bad entry removes every test unit.
            JSONArray adnArray = new JSONArray(testunitIds);
            int adnNum = adnArray.length();
            if (adnNum != 0) {
                adUnits = new HashMap<>();
                for (int i = 0; i < adnNum; i++) {
                    JSONObject adnObject = adnArray.optJSONObject(i);
                    int networkId = adnObject.optInt("mId", -1);
                    JSONArray adunitArray = adnObject.optJSONArray("testIds");
                    List<AdUnit> unitInfos = new ArrayList<>(adnNum);
                    if (adunitArray != null && adunitArray.length() > 0) {
                        for (int j = 0; j < adunitArray.length(); j++) {
                            JSONObject oneAdJson = adunitArray.optJSONObject(j);
                            AdUnit info = new TestUnitMeta();
                            info.setNetworkId(networkId);
                            // A unit without type gets -1, and a missing unitID becomes an empty
                            // string.
                            info.setAdType(oneAdJson.optInt("type", -1));
                            info.setPlacementId(oneAdJson.optString("unitID"));
                            unitInfos.add(info);
                        }
                    }
                    adUnits.put(networkId, unitInfos);
                }
            }
        } catch (Exception ignore) {
            adUnits = null;
        }
        // merge testunitids to adnetworks
        if (adUnits != null && !adUnits.isEmpty() && networks.size() > 0) {
            int adnsLen = networks.size();
            for (int i = 0; i < adnsLen; i++) {
                AdNetworkInfo networkInfo = networks.get(i);
                if (networkInfo != null) {
                    networkInfo.biddingInstances = adUnits.get(networkInfo.networkId);
                }
            }
        }
        // adnConfig is published before applyConfig merges the server data, so applyConfig works
        // on the object already returned by getNetworkConfig.
        adnConfig = adnetworks;
        adnetworks.applyConfig(data);
        // A new report replaces any previous one, so instance results recorded before this load
        // are dropped.
        report = new ReportData();
        AdnConfig networkConfig = adnConfig;
        if (networkConfig != null) {
            List<AdNetworkInfo> networkInfos = networkConfig.networks;
            if (networkInfos != null && !networkInfos.isEmpty()) {
                try {
                    // The header copies the SDK version, the provider's app key, this load's
                    // session id and the cached advertising id, which may be null or empty.
                    String deviceId = AdvertisingIdProvider.getAdvertisingId();
                    ReportData report = TestSuiteManager.report;
                    report.sdkVersion = OmAds.getSDKVersion();
                    report.appKey = AppKeyProvider.getInstance().appKey;
                    report.reportId = sessionId;
                    report.deviceId = deviceId;
                    // A LinkedHashMap keeps the report in network-list order; a repeated network id
                    // replaces the earlier entry.
                    Map<Integer, ReportData.ReportAdn> adnrsMap = new LinkedHashMap<>();
                    report.adns = adnrsMap;

                    // Each network contributes three statuses in fixed order: type 0 from the SDK
                    // status with its messages, type 1 from the adapter status with its warnings,
                    // and type 2 from the configure status with its errors.
                    for (AdNetworkInfo info : networkInfos) {
                        NetworkTestState state = info.stats;
                        ReportData.ReportAdn adnrsBean = new ReportData.ReportAdn();
                        adnrsMap.put(info.networkId, adnrsBean);
                        adnrsBean.id = info.networkId;
                        adnrsBean.appKey = info.appKey;
                        adnrsBean.adnVersion = info.sdkVersion;
                        adnrsBean.adpVersion = info.adapterVersion;
                        List<ReportData.ReportAdn.ReportAdnStatus> atrsBeans = new ArrayList<>();
                        adnrsBean.statuses = atrsBeans;

                        ReportData.ReportAdn.ReportAdnStatus sdkStatusBean = buildReportResult(
                                0, state.sdkStatus, info.getMessages());
                        atrsBeans.add(sdkStatusBean);

                        ReportData.ReportAdn.ReportAdnStatus adapterStatusBean = buildReportResult(
                                1, state.adapterStatus, info.getWarnings());
                        atrsBeans.add(adapterStatusBean);

                        ReportData.ReportAdn.ReportAdnStatus configureStatusBean = buildReportResult(
                                2, state.configureStatus, info.getErrors());
                        atrsBeans.add(configureStatusBean);
                    }
                } catch (Exception ignored) {
                }
            } else {
                DebugLogger.log("TestSuite build report data error: no data report");
            }
        }
        // The app-key report is sent only when a cached advertising id exists, using the app key
        // of network 8. Any Throwable here is printed and does not fail loadConfig.
        try {
            String deviceId = AdvertisingIdProvider.getAdvertisingId();
            if (!TextUtils.isEmpty(deviceId)) {
                String appKey = adnConfig.findNetwork(8).appKey;
                AppKeyProvider.getInstance().sendAppKeyReport(context, appKey, Arrays.asList(new String[]{deviceId}));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps severity to a status code: OK gives 1, WARNING gives 2, and anything else, including
     * null, gives 0. Only non-OK results get an errors list, with one entry per message in list
     * order; OK leaves errors unset. For non-OK results messages must be non-null.
     */
    public static ReportData.ReportAdn.ReportAdnStatus buildReportResult(int type,
                                                                         CaptionSeverity resultStatus, List<StatusMessage> messages) throws JSONException {
        ReportData.ReportAdn.ReportAdnStatus statusBean = new ReportData.ReportAdn.ReportAdnStatus();
        statusBean.type = type;

        if (resultStatus == CaptionSeverity.OK) {
            statusBean.status = 1;
        } else {
            statusBean.status = resultStatus == CaptionSeverity.WARNING ? 2 : 0;
            List<ReportData.ReportAdn.ReportAdnStatus.ReportError> errorsBean = new ArrayList<>();
            for (StatusMessage message : messages) {
                ReportData.ReportAdn.ReportAdnStatus.ReportError
                        errorBean = new ReportData.ReportAdn.ReportAdnStatus.ReportError();
                errorBean.code = message.code;
                errorBean.message = message.message;
                errorsBean.add(errorBean);
            }
            statusBean.errors = errorsBean;
        }
        return statusBean;
    }

    // Adds the solver equations for every chain of the container in the given orientation
    public static void applyChainConstraints(WidgetContainer container, EquationSystem system,
                                             ArrayList<ConstraintWidget> widgets, int orientation) {
        // Orientation 0 uses the horizontal chains and anchor indexes 0 and 1 (begin and end); any
        // other value uses the vertical chains and indexes 2 and 3. Each anchor pair is therefore
        // offset and offset + 1.
        int offset;
        int chainsSize;
        WidgetChain[] chainsArray;
        if (orientation == 0) {
            chainsSize = container.horizontalChainsSize;
            chainsArray = container.horizontalChainsArray;
            offset = 0;
        } else {
            chainsSize = container.verticalChainsSize;
            chainsArray = container.verticalChainsArray;
            offset = 2;
        }
        for (int i = 0; i < chainsSize; i++) {
            WidgetChain chain = chainsArray[i];
            if (!chain.defined) {
                // Walk the chain once to collect its visible and match-constraint widgets
                int anchorOffset = chain.orientation * 2;
                ConstraintWidget widget = chain.first;
                ConstraintWidget previous = widget;
                boolean done = false;
                while (!done) {
                    chain.widgetsCount++;
                    int chainOrientation = chain.orientation;
                    // Both links are reset before the chain is walked again, so links left over
                    // from an earlier layout cannot survive into this one.
                    widget.nextChainWidgets[chainOrientation] = null;
                    widget.nextMatchConstraintsWidgets[chainOrientation] = null;
                    // Widgets with visibility 8 still count in widgetsCount but add nothing to the
                    // visible count, size, margins or match-constraint lists.
                    if (widget.visibility != 8) {
                        chain.visibleWidgets++;
                        ConstraintWidget.DimensionBehaviour matchConstraint =
                                ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
                        // Fixed-size widgets add their width or height; match-constraint widgets
                        // add no size. Every visible widget adds both margins, and the outer
                        // margins are removed after the walk. Example: widths 100 and 50 with 8 on
                        // every side give totalSize 182, then 166 after removing the first begin
                        // margin and the last end margin; totalMargins is 32.
                        if (widget.getDimensionBehaviour(chainOrientation) != matchConstraint) {
                            chain.totalSize += chain.orientation == 0 ? widget.getWidth()
                                    : chain.orientation == 1 ? widget.getHeight() : 0;
                        }
                        chain.totalSize += widget.anchors[anchorOffset].getMargin();
                        chain.totalSize += widget.anchors[anchorOffset + 1].getMargin();
                        chain.totalMargins += widget.anchors[anchorOffset].getMargin();
                        chain.totalMargins += widget.anchors[anchorOffset + 1].getMargin();
                        if (chain.firstVisibleWidget == null) {
                            chain.firstVisibleWidget = widget;
                        }
                        chain.lastVisibleWidget = widget;
                        int current = chain.orientation;
                        if (widget.dimensionBehaviours[current] == matchConstraint) {
                            int matchDefault = widget.matchConstraintDefaults[current];
                            // Match defaults 0, 2 and 3 count toward widgetsMatchCount, and only
                            // positive weights add to totalWeight. Only defaults 0 and 3 enter the
                            // weighted list, where a negative weight marks the chain as having
                            // undefined weights and any other weight marks it as having defined
                            // weights.
                            if (matchDefault == 0 || matchDefault == 3 || matchDefault == 2) {
                                chain.widgetsMatchCount++;
                                float weight = widget.weights[current];
                                if (weight > 0.0F) {
                                    chain.totalWeight += widget.weights[current];
                                }
                                if (widget.visibility != 8 && widget.dimensionBehaviours[current] == matchConstraint
                                        && (matchDefault == 0 || matchDefault == 3)) {
                                    if (weight < 0.0F) {
                                        chain.hasUndefinedWeights = true;
                                    } else {
                                        chain.hasDefinedWeights = true;
                                    }
                                    if (chain.weightedMatchConstraintsWidgets == null) {
                                        chain.weightedMatchConstraintsWidgets = new ArrayList<>();
                                    }
                                    chain.weightedMatchConstraintsWidgets.add(widget);
                                }
                                // Match-constraint widgets are also linked in order through
                                // nextMatchConstraintsWidgets, starting at
                                // firstMatchConstraintWidget.
                                if (chain.firstMatchConstraintWidget == null) {
                                    chain.firstMatchConstraintWidget = widget;
                                }
                                ConstraintWidget lastMatch = chain.lastMatchConstraintWidget;
                                if (lastMatch != null) {
                                    lastMatch.nextMatchConstraintsWidgets[chain.orientation] = widget;
                                }
                                chain.lastMatchConstraintWidget = widget;
                            }
                            if (chain.orientation == 0) {
                                int matchDefaultWidth = widget.matchDefaultWidth;
                            } else {
                                int matchDefaultHeight = widget.matchDefaultHeight;
                            }
                        }
                    }
                    if (previous != widget) {
                        previous.nextChainWidgets[chain.orientation] = widget;
                    }
                    // The next widget counts only when the current end anchor targets it and its
                    // begin anchor targets back to the current widget. A one-sided link ends the
                    // walk, and the current widget becomes the last one.
                    WidgetAnchor nextAnchor = widget.anchors[anchorOffset + 1].target;
                    ConstraintWidget next;
                    if (nextAnchor != null) {
                        next = nextAnchor.owner;
                        WidgetAnchor[] nextAnchors = next.anchors;
                        if (nextAnchors[anchorOffset].target == null || nextAnchors[anchorOffset].target.owner != widget) {
                            next = null;
                        }
                    } else {
                        next = null;
                    }
                    if (next == null) {
                        next = widget;
                        done = true;
                    }
                    previous = widget;
                    widget = next;
                }
                ConstraintWidget firstVisible = chain.firstVisibleWidget;
                if (firstVisible != null) {
                    chain.totalSize -= firstVisible.anchors[anchorOffset].getMargin();
                }
                ConstraintWidget lastVisible = chain.lastVisibleWidget;
                if (lastVisible != null) {
                    chain.totalSize -= lastVisible.anchors[anchorOffset + 1].getMargin();
                }
                chain.last = widget;
                // In a horizontal RTL chain the head is the last widget; otherwise it is the
                // first. The head supplies the chain style and bias used below.
                if (chain.orientation == 0 && chain.isRtl) {
                    chain.head = widget;
                } else {
                    chain.head = chain.first;
                }
                chain.hasComplexMatchWeights = chain.hasDefinedWeights && chain.hasUndefinedWeights;
            }
            // The flag is set even when the walk was skipped, so the walk above runs only once per
            // chain.
            chain.defined = true;
            // Equations are added only when no widget filter is given or the filter contains the
            // chain's first widget.
            if (widgets == null || widgets.contains(chain.first)) {
                ConstraintWidget first = chain.first;
                ConstraintWidget last = chain.last;
                ConstraintWidget firstVisibleWidget = chain.firstVisibleWidget;
                ConstraintWidget lastVisibleWidget = chain.lastVisibleWidget;
                ConstraintWidget head = chain.head;
                float totalWeights = chain.totalWeight;
                boolean isWrapContent =
                        container.dimensionBehaviours[orientation] == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                boolean isChainSpread;
                boolean isChainSpreadInside;
                boolean isChainPacked;
                if (orientation == 0) {
                    int chainStyle = head.horizontalChainStyle;
                    isChainSpreadInside = chainStyle == 1;
                    isChainSpread = chainStyle == 0;
                    isChainPacked = chainStyle == 2;
                } else {
                    int chainStyle = head.verticalChainStyle;
                    isChainSpread = chainStyle == 0;
                    isChainSpreadInside = chainStyle == 1;
                    isChainPacked = chainStyle == 2;
                }
                ConstraintWidget.DimensionBehaviour matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
                ConstraintWidget widget = first;
                boolean done = false;
                while (!done) {
                    WidgetAnchor begin = widget.anchors[offset];
                    // Begin equality strength starts at 1 for packed chains and 4 otherwise.
                    // Packed chains raise it to 8 for widgets after the first visible one, and a
                    // spread-only match widget in a non-packed chain uses 5.
                    int strength = isChainPacked ? 1 : 4;
                    int margin = begin.getMargin();
                    boolean isSpreadOnly = widget.dimensionBehaviours[orientation] == matchConstraint
                            && widget.matchConstraintDefaults[orientation] == 0;
                    // Every widget except the first adds the margin of the anchor it targets.
                    // Example: a begin margin of 8 and a previous end margin of 4 give a gap of
                    // 12.
                    if (begin.target != null && widget != first) {
                        margin = begin.target.getMargin() + margin;
                    }
                    if (isChainPacked && widget != first && widget != firstVisibleWidget) {
                        strength = 8;
                    }
                    if (begin.target != null) {
                        if (widget == firstVisibleWidget) {
                            // The first visible widget's lower bound uses strength 6 and every
                            // other widget's uses 8. An equality with the computed strength is
                            // added after it.
                            system.addGreaterThan(begin.variable, begin.target.variable, margin, 6);
                        } else {
                            system.addGreaterThan(begin.variable, begin.target.variable, margin, 8);
                        }
                        if (isSpreadOnly && !isChainPacked) {
                            strength = 5;
                        }
                        // The first visible widget of a packed chain drops to strength 5 when its
                        // terminalWidgets flag for this orientation is set.
                        int equalityStrength = widget == firstVisibleWidget && isChainPacked
                                && widget.terminalWidgets[orientation] ? 5 : strength;
                        system.addEquality(begin.variable, begin.target.variable, margin, equalityStrength);
                    }
                    // With a wrap-content container, each visible match-constraint widget gets end
                    // ≥ begin so its size can't be negative, and every widget's begin is kept at
                    // or after the container's begin.
                    if (isWrapContent) {
                        if (widget.visibility != 8 && widget.dimensionBehaviours[orientation] == matchConstraint) {
                            WidgetAnchor[] anchors = widget.anchors;
                            system.addGreaterThan(anchors[offset + 1].variable, anchors[offset].variable, 0, 5);
                        }
                        system.addGreaterThan(widget.anchors[offset].variable, container.anchors[offset].variable, 0, 8);
                    }
                    WidgetAnchor nextAnchor = widget.anchors[offset + 1].target;
                    ConstraintWidget next;
                    if (nextAnchor != null) {
                        next = nextAnchor.owner;
                        WidgetAnchor[] nextAnchors = next.anchors;
                        if (nextAnchors[offset].target == null || nextAnchors[offset].target.owner != widget) {
                            next = null;
                        }
                    } else {
                        next = null;
                    }
                    if (next != null) {
                        widget = next;
                    } else {
                        done = true;
                    }
                }
                // Constraints on the chain's end apply only when the last widget's end anchor is
                // connected. A spread-only match widget facing the container gets an equality at
                // strength 5, a packed chain facing the container gets one at 4, and an upper
                // bound at strength 6 is always added.
                if (lastVisibleWidget != null) {
                    int endIndex = offset + 1;
                    if (last.anchors[endIndex].target != null) {
                        WidgetAnchor end = lastVisibleWidget.anchors[endIndex];
                        boolean isSpreadOnly = lastVisibleWidget.dimensionBehaviours[orientation] == matchConstraint
                                && lastVisibleWidget.matchConstraintDefaults[orientation] == 0;
                        if (isSpreadOnly && !isChainPacked && end.target.owner == container) {
                            system.addEquality(end.variable, end.target.variable, -end.getMargin(), 5);
                        } else if (isChainPacked) {
                            if (end.target.owner == container) {
                                system.addEquality(end.variable, end.target.variable, -end.getMargin(), 4);
                            }
                        }
                        system.addLowerThan(end.variable, last.anchors[endIndex].target.variable, -end.getMargin(), 6);
                    }
                }
                // A wrap-content container's end must be at or beyond the last widget's end plus
                // its margin, so the container grows to fit the chain.
                if (isWrapContent) {
                    int endIndex = offset + 1;
                    WidgetAnchor lastEnd = last.anchors[endIndex];
                    system.addGreaterThan(container.anchors[endIndex].variable, lastEnd.variable, lastEnd.getMargin(), 8);
                }
                // Weights are shared only when at least two widgets are weighted. Without mixed
                // weights, undefined weights count as 1 and the total becomes the match count.
                // With mixed weights, each unweighted widget's end is set equal to its begin at
                // strength 4, and any zero-weight widget's end equals its begin at strength 8;
                // both kinds are skipped for pairing.
                ArrayList<ConstraintWidget> weightedWidgets = chain.weightedMatchConstraintsWidgets;
                if (weightedWidgets != null) {
                    int count = weightedWidgets.size();
                    if (count > 1) {
                        if (chain.hasUndefinedWeights && !chain.hasComplexMatchWeights) {
                            totalWeights = chain.widgetsMatchCount;
                        }
                        ConstraintWidget lastMatch = null;
                        float lastWeight = 0.0F;
                        for (int j = 0; j < count; j++) {
                            ConstraintWidget match = weightedWidgets.get(j);
                            float weight = match.weights[orientation];
                            if (weight < 0.0F) {
                                if (chain.hasComplexMatchWeights) {
                                    WidgetAnchor[] anchors = match.anchors;
                                    system.addEquality(anchors[offset + 1].variable, anchors[offset].variable, 0, 4);
                                    continue;
                                }
                                weight = 1.0F;
                            }
                            if (weight == 0.0F) {
                                WidgetAnchor[] anchors = match.anchors;
                                system.addEquality(anchors[offset + 1].variable, anchors[offset].variable, 0, 8);
                                continue;
                            }
                            if (lastMatch != null) {
                                EquationVariable begin = lastMatch.anchors[offset].variable;
                                EquationVariable end = lastMatch.anchors[offset + 1].variable;
                                EquationVariable nextBegin = match.anchors[offset].variable;
                                EquationVariable nextEnd = match.anchors[offset + 1].variable;
                                EquationRow row = system.createRow();
                                row.constant = 0.0F;
                                if (totalWeights != 0.0F && lastWeight != weight) {
                                    if (lastWeight == 0.0F) {
                                        row.terms.put(begin, 1.0F);
                                        row.terms.put(end, -1.0F);
                                    } else if (weight == 0.0F) {
                                        row.terms.put(nextBegin, 1.0F);
                                        row.terms.put(nextEnd, -1.0F);
                                    } else {
                                        // totalWeights cancels, so the ratio is lastWeight /
                                        // weight. Example: weights 1 then 2 give ratio 0.5, and
                                        // the row −prevSize + 0.5·nextSize = 0 makes the next
                                        // widget twice as large. Equal weights take the else
                                        // branch and give equal sizes.
                                        float ratio = lastWeight / totalWeights / (weight / totalWeights);
                                        row.terms.put(begin, 1.0F);
                                        row.terms.put(end, -1.0F);
                                        row.terms.put(nextEnd, ratio);
                                        row.terms.put(nextBegin, -ratio);
                                    }
                                } else {
                                    row.terms.put(begin, 1.0F);
                                    row.terms.put(end, -1.0F);
                                    row.terms.put(nextEnd, 1.0F);
                                    row.terms.put(nextBegin, -1.0F);
                                }
                                system.addConstraint(row);
                            }
                            lastWeight = weight;
                            lastMatch = match;
                        }
                    }
                }
                // A single visible widget, or a packed chain, is centered as one block between the
                // chain's outer targets using the head's bias at strength 7. This happens only
                // when both the first widget's begin and the last widget's end are connected.
                if (firstVisibleWidget != null && (firstVisibleWidget == lastVisibleWidget || isChainPacked)) {
                    WidgetAnchor begin = first.anchors[offset];
                    int endIndex = offset + 1;
                    WidgetAnchor end = last.anchors[endIndex];
                    EquationVariable beginTarget = begin.target != null ? begin.target.variable : null;
                    EquationVariable endTarget = end.target != null ? end.target.variable : null;
                    WidgetAnchor firstVisibleBegin = firstVisibleWidget.anchors[offset];
                    if (lastVisibleWidget != null) {
                        end = lastVisibleWidget.anchors[endIndex];
                    }
                    if (beginTarget != null && endTarget != null) {
                        float bias = orientation == 0 ? head.horizontalBiasPercent : head.verticalBiasPercent;
                        int beginMargin = firstVisibleBegin.getMargin();
                        int endMargin = end.getMargin();
                        system.addCentering(firstVisibleBegin.variable, beginTarget, beginMargin, bias,
                                endTarget, end.variable, endMargin, 7);
                    }
                } else if (isChainSpread && firstVisibleWidget != null) {
                    int matchCount = chain.widgetsMatchCount;
                    // widgetsCount includes gone widgets while widgetsMatchCount counts only
                    // visible ones. Strength 8 is therefore used only when every widget in the
                    // chain is a counted match widget, and otherwise strength is 5.
                    boolean applyFixedEquality = matchCount > 0 && chain.widgetsCount == matchCount;
                    ConstraintWidget previousVisibleWidget = firstVisibleWidget;
                    ConstraintWidget next;
                    // Spread chain: each visible widget is centered at 0.5 between the previous
                    // visible widget's end, or the chain start for the first one, and the next
                    // visible widget's begin, or the last widget's end target. Gone widgets are
                    // skipped while searching for the next widget.
                    for (ConstraintWidget current = previousVisibleWidget; current != null; current = next) {
                        next = current.nextChainWidgets[orientation];
                        while (next != null && next.visibility == 8) {
                            next = next.nextChainWidgets[orientation];
                        }
                        if (next != null || current == lastVisibleWidget) {
                            WidgetAnchor beginAnchor = current.anchors[offset];
                            EquationVariable begin = beginAnchor.variable;
                            EquationVariable beginTarget = beginAnchor.target != null ? beginAnchor.target.variable : null;
                            if (previousVisibleWidget != current) {
                                beginTarget = previousVisibleWidget.anchors[offset + 1].variable;
                            } else if (current == firstVisibleWidget) {
                                WidgetAnchor firstBegin = first.anchors[offset];
                                beginTarget = firstBegin.target == null ? null : firstBegin.target.variable;
                            }
                            int beginMargin = beginAnchor.getMargin();
                            int endIndex = offset + 1;
                            int endMargin = current.anchors[endIndex].getMargin();
                            WidgetAnchor nextAnchor;
                            EquationVariable beginNext;
                            if (next != null) {
                                nextAnchor = next.anchors[offset];
                                beginNext = nextAnchor.variable;
                            } else {
                                nextAnchor = last.anchors[endIndex].target;
                                beginNext = nextAnchor == null ? null : nextAnchor.variable;
                            }
                            EquationVariable beginNextTarget = current.anchors[endIndex].variable;
                            if (nextAnchor != null) {
                                endMargin += nextAnchor.getMargin();
                            }
                            // The begin margin adds the previous visible widget's end margin. For
                            // the first visible widget it is replaced by that widget's own begin
                            // margin alone, and the last visible widget uses only its own end
                            // margin.
                            beginMargin = previousVisibleWidget.anchors[endIndex].getMargin() + beginMargin;
                            if (begin != null && beginTarget != null && beginNext != null && beginNextTarget != null) {
                                if (current == firstVisibleWidget) {
                                    beginMargin = firstVisibleWidget.anchors[offset].getMargin();
                                }
                                system.addCentering(begin, beginTarget, beginMargin, 0.5F, beginNext, beginNextTarget,
                                        current == lastVisibleWidget ? lastVisibleWidget.anchors[endIndex].getMargin() : endMargin,
                                        applyFixedEquality ? 8 : 5);
                            }
                        }
                        if (current.visibility != 8) {
                            previousVisibleWidget = current;
                        }
                    }
                } else if (isChainSpreadInside && firstVisibleWidget != null) {
                    int matchCount = chain.widgetsMatchCount;
                    boolean applyFixedEquality = matchCount > 0 && chain.widgetsCount == matchCount;
                    ConstraintWidget current = firstVisibleWidget;
                    ConstraintWidget previousVisibleWidget = current;
                    ConstraintWidget next;
                    // Spread-inside chain: only inner widgets, neither first nor last visible, are
                    // centered between their neighbours here, at strength 8 or 4. The two outer
                    // widgets are pinned to the chain ends afterwards.
                    for (; current != null; current = next) {
                        next = current.nextChainWidgets[orientation];
                        while (next != null && next.visibility == 8) {
                            next = next.nextChainWidgets[orientation];
                        }
                        if (current != firstVisibleWidget && current != lastVisibleWidget && next != null) {
                            // When the next widget is the last visible one, the centering targets
                            // that widget's begin anchor against the current widget's end instead
                            // of reading the next widget's own target.
                            if (next == lastVisibleWidget) {
                                next = null;
                            }
                            WidgetAnchor beginAnchor = current.anchors[offset];
                            EquationVariable begin = beginAnchor.variable;
                            int endIndex = offset + 1;
                            EquationVariable beginTarget = previousVisibleWidget.anchors[endIndex].variable;
                            int beginMargin = beginAnchor.getMargin();
                            int currentEndMargin = current.anchors[endIndex].getMargin();
                            WidgetAnchor nextAnchor;
                            EquationVariable beginNext;
                            EquationVariable beginNextTarget;
                            if (next != null) {
                                nextAnchor = next.anchors[offset];
                                beginNext = nextAnchor.variable;
                                beginNextTarget = nextAnchor.target == null ? null : nextAnchor.target.variable;
                            } else {
                                nextAnchor = lastVisibleWidget.anchors[offset];
                                beginNext = nextAnchor != null ? nextAnchor.variable : null;
                                beginNextTarget = current.anchors[endIndex].variable;
                            }
                            int endMargin = nextAnchor != null ? nextAnchor.getMargin() + currentEndMargin : currentEndMargin;
                            beginMargin = previousVisibleWidget.anchors[endIndex].getMargin() + beginMargin;
                            int strength = applyFixedEquality ? 8 : 4;
                            if (begin != null && beginTarget != null && beginNext != null && beginNextTarget != null) {
                                system.addCentering(begin, beginTarget, beginMargin, 0.5F, beginNext, beginNextTarget,
                                        endMargin, strength);
                            }
                        }
                        if (current.visibility != 8) {
                            previousVisibleWidget = current;
                        }
                    }
                    WidgetAnchor begin = firstVisibleWidget.anchors[offset];
                    WidgetAnchor beginTarget = first.anchors[offset].target;
                    int endIndex = offset + 1;
                    WidgetAnchor end = lastVisibleWidget.anchors[endIndex];
                    WidgetAnchor endTarget = last.anchors[endIndex].target;
                    // With several visible widgets, the first is pinned to the chain start at
                    // strength 5 and the last to the chain end. A single visible widget connected
                    // at both ends is centered at 0.5 instead.
                    if (beginTarget != null) {
                        if (firstVisibleWidget != lastVisibleWidget) {
                            system.addEquality(begin.variable, beginTarget.variable, begin.getMargin(), 5);
                        } else if (endTarget != null) {
                            system.addCentering(begin.variable, beginTarget.variable, begin.getMargin(), 0.5F,
                                    end.variable, endTarget.variable, end.getMargin(), 5);
                        }
                    }
                    if (endTarget != null && firstVisibleWidget != lastVisibleWidget) {
                        system.addEquality(end.variable, endTarget.variable, -end.getMargin(), 5);
                    }
                }
                // Spread and spread-inside chains with at least two visible widgets also get an
                // overall 0.5 centering at strength 5. When trailing widgets are gone, the end
                // target is taken from the last widget rather than the last visible one.
                if ((isChainSpread || isChainSpreadInside) && firstVisibleWidget != null
                        && firstVisibleWidget != lastVisibleWidget) {
                    WidgetAnchor[] firstAnchors = firstVisibleWidget.anchors;
                    WidgetAnchor begin = firstAnchors[offset];
                    if (lastVisibleWidget == null) {
                        lastVisibleWidget = firstVisibleWidget;
                    }
                    int endIndex = offset + 1;
                    WidgetAnchor end = lastVisibleWidget.anchors[endIndex];
                    EquationVariable beginTarget = begin.target != null ? begin.target.variable : null;
                    EquationVariable endTarget = end.target != null ? end.target.variable : null;
                    if (last != lastVisibleWidget) {
                        WidgetAnchor lastEndTarget = last.anchors[endIndex].target;
                        endTarget = lastEndTarget != null ? lastEndTarget.variable : null;
                    }
                    if (firstVisibleWidget == lastVisibleWidget) {
                        begin = firstAnchors[offset];
                        end = firstAnchors[endIndex];
                    }
                    if (beginTarget != null && endTarget != null) {
                        int beginMargin = begin.getMargin();
                        int endMargin = lastVisibleWidget.anchors[endIndex].getMargin();
                        system.addCentering(begin.variable, beginTarget, beginMargin, 0.5F, endTarget, end.variable,
                                endMargin, 5);
                    }
                }
            }
        }
    }

    /**
     * The callback must be an InitStatusFragment and is switched to its progress state at once. An
     * empty app key fails immediately; otherwise the fetch and load run on the executor, and the
     * outcome is delivered on the main thread.
     */
    public static void initTestSuite(InitCallback initCallback) {
        if (initCallback != null) {
            // Any other callback type throws ClassCastException here, before any work starts. The
            // progress view is shown and the content and error views are hidden.
            InitStatusFragment statusView = (InitStatusFragment) initCallback;
            statusView.progressView.setVisibility(View.VISIBLE);
            statusView.contentView.setVisibility(View.GONE);
            statusView.errorView.setVisibility(View.GONE);
        }
        // The empty-key check runs on the calling thread, and the failure is still delivered
        // through runOnMainThread like every other outcome.
        if (TextUtils.isEmpty(AppKeyProvider.getInstance().appKey)) {
            onInitFailed("TestSuite Init Failed: AppKey is empty.", initCallback);
            return;
        }
        Runnable runnable = () -> {
            try {
                Context context = AdvertisingIdProvider.getAppContext();
                // Both the network fetch and the asset parsing in loadConfig run on the executor
                // thread, never on the caller's thread.
                InitConfig data = fetchInitConfig(context);
                if (data == null) {
                    onInitFailed("TestSuite Init Failed", initCallback);
                    return;
                }
                // Exceptions from loadConfig, for example a missing asset, reach the catch below
                // and are reported as failure with the exception message.
                loadConfig(context, data);
                if (initCallback != null) {
                    // onSuccess is posted only after loadConfig returns, so adnConfig and report
                    // are already set when the callback runs.
                    runOnMainThread(() -> initCallback.onSuccess());
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onInitFailed(e.getMessage(), initCallback);
            }
        };
        AppExecutors.executor.execute(runnable);
    }

    /**
     * Appends one instance result to the report entry for the unit's network. It does nothing when
     * there is no report, and only logs when the report has no networks or none for this network
     * id.
     */
    public static void recordAdnReport(@NonNull AdInstance unit) {
        ReportData reportData = report;
        if (reportData == null) {
            return;
        }
        Map<Integer, ReportData.ReportAdn> adnrsMap = reportData.adns;
        if (adnrsMap == null || adnrsMap.isEmpty()) {
            DebugLogger.log("build report data error: no data report");
            return;
        }
        ReportData.ReportAdn adnrsBean = adnrsMap.get(unit.networkId);
        if (adnrsBean == null) {
            DebugLogger.log("build report data error: adnrsBean is null");
            return;
        }
        List<ReportData.ReportAdn.ReportInstance> instances = adnrsBean.instances;
        // When created here, the list is a CopyOnWriteArrayList, so buildReportJson can iterate it
        // on another thread while results are appended without ConcurrentModificationException.
        if (instances == null) {
            instances = new CopyOnWriteArrayList<>();
        }
        adnrsBean.instances = instances;
        ReportData.ReportAdn.ReportInstance cnBean = new ReportData.ReportAdn.ReportInstance();
        instances.add(cnBean);
        cnBean.id = unit.instanceId;
        cnBean.adnId = unit.networkId;
        cnBean.pid = unit.omPlacementId;
        cnBean.placementKey = unit.placementId;

        AdErrorInfo errorInfo = unit.errorInfo;
        // Timestamp and error fields are copied only when the unit carries error info; otherwise
        // they keep their defaults and are serialized as such.
        if (errorInfo != null) {
            cnBean.ts = unit.timestamp;
            cnBean.tsType = errorInfo.tsType;
            cnBean.status = errorInfo.status;
            cnBean.code = errorInfo.code;
            cnBean.message = errorInfo.message;
        }
    }

    /**
     * Each call returns a new builder set to GET; callers fill in the url and timeouts before
     * execute.
     */
    public static HttpRequest.Builder createGetRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.method = HttpRequest.HttpMethod.GET;
        return builder;
    }

    public static HttpRequest.Builder createPostRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.method = HttpRequest.HttpMethod.POST;
        return builder;
    }

    /**
     * Builds the JSON request body on top of the SDK's base fields and returns it as
     * gzip-compressed UTF-8 bytes. The result is null if finishing or closing the compressor
     * fails.
     */
    public static byte[] buildRequestBody(Context context, AdInstance info, String token) throws Exception {
        JSONObject body = RequestBuilder.getRequestBodyBaseJson();
        String advertisingId = AdvertisingIdProvider.getAdvertisingId();
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = AdvertisingIdProvider.queryAdvertisingId(context);
        }
        int didType = 0;
        // Without an advertising id, did is sent as an empty string with dtype 0; with one, dtype
        // is 2.
        if (TextUtils.isEmpty(advertisingId)) {
            body.put("did", "");
            body.put("dtype", didType);
        } else {
            body.put("did", advertisingId);
            body.put("dtype", 2);
        }
        // Banner Width & Height
        if (info.width != 0 && info.height != 0) {
            body.put("width", info.width);
            body.put("height", info.height);
        }

        // Boot time is the wall clock minus the time elapsed since boot. Example: now 1,000,000 ms
        // with 400,000 ms elapsed gives 600,000.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        body.put("btime", bootTime);

        body.put("pid", info.omPlacementId);

        // bids2s is always an array with one object holding this instance's id and the given
        // token.
        JSONArray bidsTokenArr = new JSONArray();
        JSONObject bidsToken = new JSONObject();
        bidsToken.put("iid", info.instanceId);
        bidsToken.put("token", token);
        bidsTokenArr.put(bidsToken);
        body.put("bids2s", bidsTokenArr);

        boolean isVpnActive = EnvironmentChecks.isVpnActive(context);
        body.put("vpn", isVpnActive ? 1 : 0);

        // The proxy flag needs a non-empty http.proxyHost and a port other than -1. A missing port
        // counts as -1, and a non-numeric port throws NumberFormatException, which is ignored so
        // the flag stays 0. Example: host set and port "8080" gives 1.
        boolean isProxyActive = false;
        try {
            String httpProxyHost = System.getProperty("http.proxyHost");
            String httpsProxyPort = System.getProperty("http.proxyPort");
            int port = Integer.parseInt(httpsProxyPort != null ? httpsProxyPort : "-1");
            isProxyActive = !TextUtils.isEmpty(httpProxyHost) && port != -1;
        } catch (Exception ignore) {
            // ignore
        }
        body.put("wfp", isProxyActive ? 1 : 0);

        boolean isHookDetected = EnvironmentChecks.isHookDetected(context);
        body.put("hook", isHookDetected ? 1 : 0);
        int debug = 0;
        try {
            // The developer-options setting is read through Settings.Secure using the Global key
            // name. Any failure is logged and leaves debug at 0.
            debug = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0 ? 1 : 0;
        } catch (Exception e) {
            DebugLogger.log(e.getMessage());
        }
        body.put("debug", debug);

        String bodyStr = body.toString();
        byte[] body_bytes = null;
        byte[] requestDataArr = bodyStr.getBytes(Charset.forName("UTF-8"));
        if (requestDataArr == null || requestDataArr.length == 0) {
            return body_bytes;
        }
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip = null;
        // If write fails, the finally block still finishes the stream and returns whatever bytes
        // were produced. finish() must run before toByteArray so the gzip trailer is included.
        try {
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(requestDataArr);
        } catch (Exception e) {
            DeveloperLog.LogD("Gzip", e);
            CrashUtil.getSingleton().saveException(e);
        } finally {
            try {
                if (gzip != null) {
                    gzip.finish();
                    gzip.close();
                }
                if (baos != null) {
                    body_bytes = baos.toByteArray();
                    baos.close();
                }
            } catch (Exception e) {
                DeveloperLog.LogD("Gzip", e);
                CrashUtil.getSingleton().saveException(e);
            }
        }
        return body_bytes;
    }

    /**
     * Reads the whole asset as UTF-8 line by line, appending "\n" after each line, so the result
     * always ends with a newline. A missing asset throws IOException to the caller.
     */
    public static String readAssetText(Context context, String fileName) throws IOException {
        StringBuilder Result = new StringBuilder();
        InputStream is = context.getAssets().open(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line = reader.readLine();
        while (line != null) {
            Result.append(line);
            Result.append("\n");
            line = reader.readLine();
        }
        is.close();
        reader.close();
        return Result.toString();
    }

    /**
     * An axis counts as resolved when it is FIXED or WRAP_CONTENT, or MATCH_PARENT inside a parent
     * that is not WRAP_CONTENT. The result is true when either axis resolves; for example,
     * horizontal MATCH_CONSTRAINT with vertical FIXED gives true.
     */
    public static boolean isDimensionResolved(ConstraintWidget.DimensionBehaviour parentHorizontalDimension,
                                              ConstraintWidget.DimensionBehaviour parentVerticalDimension,
                                              ConstraintWidget.DimensionBehaviour horizontalDimensionBehaviour,
                                              ConstraintWidget.DimensionBehaviour verticalDimensionBehaviour) {
        boolean horizontalDimResolved = horizontalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.FIXED
                || horizontalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                || (horizontalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_PARENT
                && parentHorizontalDimension != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT);
        boolean verticalDimResolved = verticalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.FIXED
                || verticalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                || (verticalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_PARENT
                && parentVerticalDimension != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT);
        return horizontalDimResolved || verticalDimResolved;
    }

    /**
     * Sets up the toast machinery: the handler once, then a new Toast on every call, with a styled
     * message view placed bottom-center 75 dp above the edge. It must run before any show call,
     * because those calls throw when toast is null.
     */
    public static void initToast(Application application) {
        ToastStyleBase style = new ToastStyle(application);
        checkNotNull(application);
        if (toastHandler == null) {
            ToastHandler handler = new ToastHandler();
            checkNotNull(handler);
            toastHandler = handler;
            if (toast != null) {
                handler.setToast(toast);
            }
        }
        // A new Toast is created on every call. If it has no view, it copies the old toast's view,
        // gravity, offsets and margins so nothing is lost before the new message view is
        // installed.
        Toast newToast = ((ToastHandler) toastHandler).createToast(application);
        checkNotNull(newToast);
        final Toast old = toast;
        if (old != null && newToast.getView() == null) {
            newToast.setView(old.getView());
            newToast.setGravity(old.getGravity(), old.getXOffset(), old.getYOffset());
            newToast.setMargin(old.getHorizontalMargin(), old.getVerticalMargin());
        }
        // The new toast is stored first and then handed to the handler, so both refer to the same
        // instance.
        toast = newToast;
        if (toastHandler != null) {
            ((ToastHandler) toastHandler).setToast(newToast);
        }
        // The message view is built with the Application context, so the Activity/Service check
        // below passes. Text size is 14 sp converted to pixels, and padding is relative on API 17
        // and up.
        TextView messageView = new TextView(application);
        messageView.setId(android.R.id.message);
        messageView.setTextColor(application.getResources().getColor(style.getTextColorResId()));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, style.context.getResources().getDisplayMetrics()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            messageView.setPaddingRelative(style.dpToPx(16), style.dpToPx(14), style.getEndPadding(), style.getBottomPadding());
        } else {
            messageView.setPadding(style.dpToPx(16), style.dpToPx(14), style.getEndPadding(), style.getBottomPadding());
        }
        messageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The background is a rounded rectangle with a 4 dp radius. setBackground is used on API
        // 16 and up, with setBackgroundDrawable below that.
        gradientDrawable.setColor(application.getResources().getColor(R.color.adts_060606));
        gradientDrawable.setCornerRadius(style.dpToPx(4));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            messageView.setBackground(gradientDrawable);
        } else {
            messageView.setBackgroundDrawable(gradientDrawable);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation (Z) is set only on API 21 and up, where it exists.
            messageView.setZ(30);
        }
        messageView.setMaxLines(5);
        checkToastReady();
        checkNotNull(messageView);
        Context viewContext = messageView.getContext();
        if (viewContext instanceof Activity || viewContext instanceof Service) {
            throw new IllegalArgumentException("The view must be initialized using the context of the application");
        }

        // The current toast is cancelled before its view is swapped for the new message view.
        Toast oldToast = toast;
        if (oldToast != null) {
            oldToast.cancel();
            toast.setView(messageView);
        }
        int yOffset = style.dpToPx(75);
        checkToastReady();
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and up, the relative gravity is resolved to an absolute one using the
            // layout direction of the toast view's context, which is the message view set just
            // above.
            gravity = Gravity.getAbsoluteGravity(gravity, getToastContext().getResources().getConfiguration().getLayoutDirection());
        }
        toast.setGravity(gravity, 0, yOffset);
    }

    /**
     * Returns the context of the toast's current view. It throws IllegalStateException when
     * initToast has not run.
     */
    public static Context getToastContext() {
        checkToastReady();
        return toast.getView().getContext();
    }

    /**
     * Runs on the executor. onStart fires before the upload starts, and onComplete fires only on
     * HTTP 200. onFailure fires on every other outcome, including an empty report or an exception.
     * The response is closed in all cases.
     */
    public static void reportToServer(ReportCallback resultCallback) {
        Runnable runnable = () -> {
            HttpResponse httpResponse = null;
            try {
                notifyStart(resultCallback);
                // The JSON is empty only when no report exists; otherwise it always contains at
                // least the header fields.
                String reportJson = buildReportJson();
                if (TextUtils.isEmpty(reportJson)) {
                    DebugLogger.log("build report data error");
                    notifyFailure(resultCallback);
                    return;
                }
                Headers headers = new Headers();
                headers.add("Content-Type", "application/json");
                HttpStringBody body = new HttpStringBody(reportJson);
                HttpRequest.Builder postBuilder = createPostRequest();
                postBuilder.url = serverUrl + "/ts/report";
                // setHeaders and setBody return the same builder, so the timeouts set next apply
                // to the POST request that is executed.
                HttpRequest.Builder builder = postBuilder.setHeaders(headers).setBody(body);
                builder.connectTimeout = 30000;
                builder.readTimeout = 60000;
                httpResponse = builder.execute();
                if (httpResponse != null && httpResponse.statusCode == 200) {
                    notifyComplete(resultCallback);
                } else {
                    notifyFailure(resultCallback);
                }
            } catch (Throwable e) {
                e.getMessage();
                notifyFailure(resultCallback);
            } finally {
                if (httpResponse != null) {
                    try {
                        httpResponse.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        AppExecutors.executor.execute(runnable);
    }

    /**
     * Serializes the static report: a header with the current time, SDK version, app key, report
     * id and device id, then one adnrs entry per network. Each entry has its atrs statuses, with
     * errors only when non-empty, and itrs instance results only when present. No report gives an
     * empty string, and no networks gives a header-only object.
     */
    public static String buildReportJson() throws JSONException {
        ReportData data = TestSuiteManager.report;
        if (data == null) {
            return "";
        }
        JSONObject mainJson = new JSONObject();
        // Putting a null value with org.json removes the key, so null header or network fields are
        // left out of the output instead of appearing as JSON null.
        mainJson.put("rt", System.currentTimeMillis());
        mainJson.put("sdkv", data.sdkVersion);
        mainJson.put("k", data.appKey);
        mainJson.put("rid", data.reportId);
        mainJson.put("did", data.deviceId);

        Map<Integer, ReportData.ReportAdn> adnrsMap = data.adns;
        if (adnrsMap == null || adnrsMap.isEmpty()) {
            return mainJson.toString();
        }
        JSONArray adnrs = new JSONArray();
        // The map is the LinkedHashMap built by loadConfig, so networks appear in the order of the
        // loaded network list.
        for (ReportData.ReportAdn adnrsBean : adnrsMap.values()) {
            if (adnrsBean != null) {
                JSONObject adnroot = new JSONObject();
                adnroot.put("id", adnrsBean.id);
                adnroot.put("appKey", adnrsBean.appKey);
                adnroot.put("adnv", adnrsBean.adnVersion);
                adnroot.put("adpv", adnrsBean.adpVersion);
                JSONArray atrs = new JSONArray();
                adnroot.put("atrs", atrs);
                List<ReportData.ReportAdn.ReportAdnStatus> atrsBeans = adnrsBean.statuses;
                if (atrsBeans != null) {
                    for (ReportData.ReportAdn.ReportAdnStatus atrsBean : atrsBeans) {
                        JSONObject atrsJson = new JSONObject();
                        atrsJson.put("type", atrsBean.type);
                        atrsJson.put("status", atrsBean.status);
                        List<ReportData.ReportAdn.ReportAdnStatus.ReportError> errorsBeans = atrsBean.errors;
                        if (errorsBeans != null && !errorsBeans.isEmpty()) {
                            JSONArray errors = new JSONArray();
                            for (ReportData.ReportAdn.ReportAdnStatus.ReportError errorsBean : errorsBeans) {
                                JSONObject errorsJson = new JSONObject();
                                errorsJson.put("code", errorsBean.code);
                                errorsJson.put("msg", errorsBean.message);
                                errors.put(errorsJson);
                            }
                            atrsJson.put("errors", errors);
                        }
                        atrs.put(atrsJson);
                    }
                }
                List<ReportData.ReportAdn.ReportInstance> instances = adnrsBean.instances;
                if (instances != null && !instances.isEmpty()) {
                    JSONArray itrs = new JSONArray();
                    adnroot.put("itrs", itrs);
                    for (ReportData.ReportAdn.ReportInstance itrBean : instances) {
                        JSONObject itrRoot = new JSONObject();
                        itrRoot.put("id", itrBean.id);
                        itrRoot.put("adnId", itrBean.adnId);
                        itrRoot.put("pid", itrBean.pid);
                        itrRoot.put("pk", itrBean.placementKey);
                        itrRoot.put("ts", itrBean.ts);
                        itrRoot.put("tsType", itrBean.tsType);
                        itrRoot.put("status", itrBean.status);
                        // The code is stored as a string but sent as an integer. A null or
                        // non-numeric code leaves the key out; for example "102" becomes 102,
                        // while "abc" is omitted.
                        try {
                            itrRoot.put("code", Integer.parseInt(itrBean.code));
                        } catch (Exception ignored) {
                        }
                        itrRoot.put("msg", itrBean.message);
                        itrs.put(itrRoot);
                    }
                }
                adnrs.put(adnroot);
            }
        }

        mainJson.put("adnrs", adnrs);

        return mainJson.toString();
    }

    /**
     * This and the two helpers below ignore a null callback and post the callback method to the
     * main thread through runOnMainThread.
     */
    public static void notifyFailure(ReportCallback resultCallback) {
        if (resultCallback != null) {
            runOnMainThread(resultCallback::onFailure);
        }
    }

    public static void notifyStart(ReportCallback resultCallback) {
        if (resultCallback != null) {
            runOnMainThread(resultCallback::onStart);
        }
    }

    public static void notifyComplete(ReportCallback resultCallback) {
        if (resultCallback != null) {
            runOnMainThread(resultCallback::onComplete);
        }
    }

    /**
     * On the main thread the task runs synchronously before this returns. From any other thread it
     * is posted to the main looper with zero delay, through a new handler created on each call. A
     * null task is ignored.
     */
    public static void runOnMainThread(Runnable task) {
        if (task == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new WeakMessageHandler(null, Looper.getMainLooper()).postDelayed(task, 0L);
        }
    }

    /**
     * The failure callback always runs on the main thread, whichever thread reports the failure.
     */
    public static void onInitFailed(String msg, InitCallback initCallback) {
        if (initCallback != null) {
            runOnMainThread(() -> initCallback.onFailed());
        }
    }

    /**
     * Resolves the text through the toast view's context resources. A missing resource id shows
     * the number itself instead, for example 123 is shown as "123".
     */
    public static void showToastResource(int resId) {
        checkToastReady();
        try {
            checkToastReady();
            CharSequence text = toast.getView().getContext().getResources().getText(resId);
            showToastMessage(text);
        } catch (Resources.NotFoundException e) {
            showToastMessage(String.valueOf(resId));
        }
    }

    /**
     * Shares the class lock with showToastMessage. It acts only while the display loop is running:
     * it clears the flag and sends message 3 to the handler, so the next showToastMessage starts
     * the loop again with message 1.
     */
    public static synchronized void flushToastQueue() {
        checkToastReady();
        ToastHandler handler = (ToastHandler) toastHandler;
        if (handler.showing) {
            handler.showing = false;
            handler.sendEmptyMessage(3);
        }
    }

}
