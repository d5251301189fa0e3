/*
 * Builds the key-value list for one connect-info log and hands it to the upload manager.
 * initLogInfo clears the list and adds the device and app fields. setConnectInfo appends the
 * connection id and the group's current proxy. upload sends the list under CONNECT_INFO_STORE. The
 * calls must run in that order, because initLogInfo wipes whatever setConnectInfo added before it.
 * The list is copy-on-write, so readers iterate over a snapshot while another thread appends.
 */
package com.github.kr328.clash.service.log

import android.os.Build
import com.dralarex.shadowsocks.pref.AppPreferences
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.service.BackgroundApp
import com.dralarex.shadowsocks.repo.model.Kv
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The connect-info log of the clash service: which proxy the group uses now, for the connection
 * (one configuration load) that the connection id names.
 */
class ConnectInfoLogManager(
    private val appPreferences: AppPreferences,
    private val logUploadManager: LogUploadManager
) {
    val logKvList: CopyOnWriteArrayList<Kv> = CopyOnWriteArrayList()

    /**
     * Volatile, so an id reset on one thread is seen by the next setConnectInfo on another. The
     * first id is made at construction.
     */
    @Volatile
    private var connectionId: String = UUID.randomUUID().toString()

    /** A new configuration load is a new connection. */
    fun resetConnectionId() {
        connectionId = UUID.randomUUID().toString()
    }

    /** Starts a new log with the public parameters. */
    fun initLogInfo() {
        logKvList.clear()
        logKvList.add(Kv("userId", "${appPreferences.userId}"))
        logKvList.add(Kv("appVersion", "${BackgroundApp.backgroundApp.paramMap["app_version"]}"))
        logKvList.add(Kv("device", "Android"))
        logKvList.add(Kv("model", Build.MODEL))
        logKvList.add(Kv("osVersion", Build.VERSION.RELEASE))
        logKvList.add(Kv("region", appPreferences.countryCode))
        logKvList.add(Kv("androidId", "${appPreferences.deviceIdLazy}"))
        logKvList.add(Kv("bundleId", BackgroundApp.backgroundApp.context.packageName))
        logKvList.add(Kv("local_ip", appPreferences.localIp))
    }

    fun setConnectInfo(group: ProxyGroup) {
        // Only appends: a second call without initLogInfo adds the same keys a second time.
        logKvList.add(Kv("connectionId", connectionId))
        logKvList.add(Kv("server_name", appPreferences.serverName))
        logKvList.add(Kv("group", group.name))
        logKvList.add(Kv("proxy", group.now))
        // Delay of the proxy whose name equals group.now. If no proxy has that name, for example
        // when proxies is empty, this is 0.
        logKvList.add(Kv("delay", "${group.proxies.firstOrNull { it.name == group.now }?.delay ?: 0}"))
    }

    fun upload() {
        logUploadManager.dealUploadLog(logKvList, CONNECT_INFO_STORE, "connectInfoLog")
    }

    companion object {
        const val CONNECT_INFO_STORE = "client_connect_log"
    }
}
