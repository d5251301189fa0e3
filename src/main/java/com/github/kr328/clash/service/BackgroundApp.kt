/*
 * Gathers the service-side singletons around one Context: preferences, reward and traffic
 * managers, notifications, caches, the API client and the log managers. Each member is built on
 * first access through Kotlin lazy, which synchronizes by default, so the order in which they are
 * built follows the order of use. Most managers share the single appPref, and the log and
 * pass-process objects share one apiService. Constructing an instance stores it in the companion's
 * backgroundApp and, on Android O and later, creates the notification channels at once.
 */
package com.github.kr328.clash.service

import android.app.PendingIntent
import android.content.Context
import android.os.Build

import com.github.kr328.clash.service.cache.ServiceCache
import com.dralarex.shadowsocks.cache.SsCache
import com.dralarex.shadowsocks.pref.AppPreferences
import com.github.kr328.clash.service.log.ConnectInfoLogManager
import com.dralarex.shadowsocks.log.ConnectLogManager
import com.github.kr328.clash.service.log.LogUploadManager
import com.github.kr328.clash.service.manager.BackgroundAdRewardManager
import com.github.kr328.clash.service.manager.LocalRewardCountDownManager
import com.github.kr328.clash.service.manager.NetWorkSpeedManager
import com.github.kr328.clash.service.manager.OvTrafficCollectManager
import com.dralarex.shadowsocks.network.ApiServiceImp
import com.dralarex.shadowsocks.network.ConnectionPassProcessNetwork
import com.dralarex.shadowsocks.notification.ServiceNotification
import com.dralarex.shadowsocks.notification.SsNotification
import com.dralarex.shadowsocks.repo.ApiService
import com.dralarex.shadowsocks.utils.Parser
import com.google.gson.Gson

/**
 * Description:obtain core instance
 */
class BackgroundApp(
        val context: Context,
        val mainCls: Class<out Any>,
        val bootCls: Class<out Any>,
        val bootPendingIntent: PendingIntent,
        val paramMap: Map<String, String>
) {
    /**
     * Root dependency: nearly every manager below is built from this one instance, so they all
     * read and write the same preferences.
     */
    val appPref: AppPreferences by lazy {
        AppPreferences(context, Parser(Parser.KEY))
    }
    val backgroundAdRewardManager: BackgroundAdRewardManager by lazy {
        BackgroundAdRewardManager(appPref)
    }
    val localRewardCountDownManager: LocalRewardCountDownManager by lazy {
        LocalRewardCountDownManager(appPref)
    }
    val ovTrafficCollectManager: OvTrafficCollectManager by lazy { OvTrafficCollectManager(appPref) }
    val ssNotification: SsNotification by lazy {
        SsNotification(
                context, ServiceNotification(context,
                false, "ss_notification_channel_status_id")
        )
    }
    val ssCache: SsCache by lazy { SsCache() }
    val serviceCache: ServiceCache by lazy { ServiceCache() }
    val netWorkSpeedManager: NetWorkSpeedManager by lazy { NetWorkSpeedManager(context) }
    /**
     * initCustomInterceptors runs inside apply before the instance is returned, so apiService
     * below is only obtained after the interceptors are installed.
     */
    val apiServiceImp: ApiServiceImp by lazy { ApiServiceImp(context, appPref).apply { initCustomInterceptors() } }
    val apiService: ApiService by lazy { apiServiceImp.getApiService() }
    val logUploadManager: LogUploadManager by lazy { LogUploadManager(apiService, Gson(), appPref) }
    val connectLogManager: ConnectLogManager by lazy {
        // Gets its own upload manager from the shadowsocks log package, separate from
        // logUploadManager above, though both use the same apiService and appPref.
        ConnectLogManager(apiService, Gson(), appPref, com.dralarex.shadowsocks.log.LogUploadManager(apiService, Gson(), appPref))
    }
    val connectInfoLogManager: ConnectInfoLogManager by lazy {
        ConnectInfoLogManager(appPref, logUploadManager)
    }
    val connectionPassProcessNetwork: ConnectionPassProcessNetwork by lazy {
        ConnectionPassProcessNetwork(apiService, appPref)
    }

    init {
        // Set before the channel setup, so backgroundApp is already assigned even if that step
        // throws.
        backgroundApp = this
        // Channels exist only from API 26. Touching ssNotification here also forces its lazy
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ssNotification.createNotificationChannels();
        }
    }

    companion object {
        /**
         * Reading this before any construction throws UninitializedPropertyAccessException. Each
         * new instance replaces the previous one.
         */
        lateinit var backgroundApp: BackgroundApp
    }
}
