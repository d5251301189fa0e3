/*
 * Stores the app's context, activity classes and parameters in static fields and builds the
 * library's shared managers there, so other classes reach them statically. The constructor's order
 * matters: Path.init runs first so BASE and EXE are set before any helper path is built, and
 * appPref is made before the reward, traffic, API and log managers that all take it. Every
 * construction overwrites all the statics, so a second instance replaces the first one's objects.
 */
package com.dralarex.shadowsocks;

import android.content.Context;
import android.os.Build;

import com.dralarex.shadowsocks.cache.SsCache;
import com.dralarex.shadowsocks.log.CommonLog;
import com.dralarex.shadowsocks.log.ConnectLogManager;
import com.dralarex.shadowsocks.log.LogUploadManager;
import com.dralarex.shadowsocks.manager.BackgroundAdRewardManager;
import com.dralarex.shadowsocks.manager.LocalRewardCountDownManager;
import com.dralarex.shadowsocks.manager.NetWorkSpeedManager;
import com.dralarex.shadowsocks.manager.OvTrafficCollectManager;
import com.dralarex.shadowsocks.network.ApiServiceImp;
import com.dralarex.shadowsocks.notification.ServiceNotification;
import com.dralarex.shadowsocks.notification.SsNotification;
import com.dralarex.shadowsocks.pref.AppPreferences;
import com.dralarex.shadowsocks.repo.ApiService;
import com.dralarex.shadowsocks.utils.Parser;
import com.google.gson.Gson;

import java.util.Map;

/**
 * The library's holder: made once per process by the app's start, from the app's context, its
 * main and boot activities and its parameters ("app_version", "org").
 */
public class FobSs {
    public static Context sContext;
    public static Class<?> sMainCls;
    public static Class<?> sBootCls;
    public static Map<String, String> mParamMap;
    public static CommonLog commonLog;
    public static AppPreferences appPref;
    public static BackgroundAdRewardManager backgroundAdRewardManager;
    public static LocalRewardCountDownManager localRewardCountDownManager;
    public static OvTrafficCollectManager ovTrafficCollectManager;
    public static SsCache ssCache;
    public static SsNotification ssNotification;
    public static NetWorkSpeedManager netWorkSpeedManager;
    public static ConnectLogManager connectLogManager;

    public FobSs(Context context, Class<?> mainCls, Class<?> bootCls, Map<String, String> paramMap, boolean isAllowUploadLog) {
        sContext = context;
        sMainCls = mainCls;
        sBootCls = bootCls;
        mParamMap = paramMap;
        // BASE and EXE stay null until this runs, and ShadowsocksVpnThread builds its socket path
        // from BASE.
        Constants.Path.init(context);
        commonLog = new CommonLog(isAllowUploadLog);
        appPref = new AppPreferences(context, new Parser(Parser.Companion.getKEY()));
        backgroundAdRewardManager = new BackgroundAdRewardManager(appPref);
        localRewardCountDownManager = new LocalRewardCountDownManager(appPref);
        ovTrafficCollectManager = new OvTrafficCollectManager(appPref);
        ssCache = new SsCache();
        ssNotification = new SsNotification(context, new ServiceNotification(context, false, SsNotification.SS_NOTIFICATION_CHANNEL_STATUS_ID));
        netWorkSpeedManager = new NetWorkSpeedManager(context);
        // The API client reads the same appPref as the managers above.
        ApiServiceImp apiServiceImp = new ApiServiceImp(context, appPref);
        apiServiceImp.initCustomInterceptors();
        // The service is fetched only after the custom interceptors are set up on the client.
        ApiService apiService = apiServiceImp.getApiService();
        // The connect log manager and its upload manager share one ApiService and appPref, each
        // with its own Gson.
        connectLogManager = new ConnectLogManager(apiService, new Gson(), appPref, new LogUploadManager(apiService, new Gson(), appPref));
        // Notification channels exist only from API 26 on, so older devices skip creating them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ssNotification.createNotificationChannels();
        }
    }
}
