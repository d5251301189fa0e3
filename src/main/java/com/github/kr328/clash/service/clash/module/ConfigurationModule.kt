/*
 * Keeps Clash loaded with the remote configuration text from preferences and reports when the
 * active proxy changes. run primes a reload, then on each reload signal or matching broadcast it
 * writes that text to a cache file, loads it and subscribes to health-check notifications. A child
 * coroutine reads each subscription and calls checkAndDealCheckConnection on every message. That
 * method compares the selected proxy of the preferred group with the name cached in serviceCache.
 * resetNowUsingChannel must run before each load: it clears that name and cancels the previous
 * subscription.
 */
package com.github.kr328.clash.service.clash.module

import android.app.Service
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.BackgroundApp
import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.StatusProvider
import com.dralarex.shadowsocks.pref.AppPreferences
import com.github.kr328.clash.service.store.ServiceStore
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

/**
 * Coroutines launched here belong to this class's own IO scope, not to the caller of run, so they
 * outlive a single loop pass.
 */
class ConfigurationModule(service: Service, val appPreferences: AppPreferences) : Module<ConfigurationModule.LoadException>(service),CoroutineScope by CoroutineScope(Dispatchers.IO) {
    private val store = ServiceStore(service)
    /**
     * Conflated, so several pending reload requests collapse into one.
     */
    private val reload = Channel<Unit>(Channel.CONFLATED)
    /**
     * Holds the latest health-check subscription so the next reset can cancel it.
     */
    private var healthCheckReceiveChannel:ReceiveChannel<String>?=null
    /**
     * Example: the cache holds "A" and the group now selects "B" with proxies present, so the
     * cache becomes "B" and connection info is rebuilt and uploaded; if the name is the same or
     * the group is empty, it only logs.
     */
    fun checkAndDealCheckConnection(){
        val nowCha = getNowUsingChannel()
        val nowName = nowCha.first
        val nowProxyGroup = nowCha.second
        if (!nowProxyGroup.proxies.isEmpty() &&
            nowName != BackgroundApp.backgroundApp.serviceCache.nowUsingChannelName){
            BackgroundApp.backgroundApp.serviceCache.nowUsingChannelName = nowName
            Log.d(" ---> is changed need to check connection")
            val logMng = BackgroundApp.backgroundApp.connectInfoLogManager
            logMng.initLogInfo()
            logMng.setConnectInfo(nowProxyGroup)
            logMng.upload()
        }else{
            Log.d(" ---> is not change")
        }

    }
    /**
     * Returns the selected proxy name paired with its group, queried by the stored group name with
     * default sort.
     */
    fun getNowUsingChannel(): Pair<String, ProxyGroup> {
        val groupName = appPreferences.currentClashGroupName
        var nowGroup = Clash.queryGroup(groupName, ProxySort.Default)
        var now = nowGroup.now
        return now to nowGroup
    }
    /**
     * An empty cached name makes the next check treat any non-empty proxy name as a change.
     */
    fun resetNowUsingChannel(){
        BackgroundApp.backgroundApp.serviceCache.nowUsingChannelName = ""
        healthCheckReceiveChannel?.cancel()
        BackgroundApp.backgroundApp.connectInfoLogManager.resetConnectionId()
    }
    override suspend fun run() {


        val broadcastChannel = receiveBroadcast {
            addAction(ClashManager.ACTION_CLASH_REQUEST_STOP)
            addAction(Intents.ACTION_CLASH_CHANGED)
            addAction(Intents.ACTION_OVERRIDE_CHANGED)
        }

        // Primes the loop so the first configuration loads without waiting for a broadcast.
        reload.trySend(Unit)
        while (true) {
            // Waits for whichever source fires first; both branches yield null.
            val changed: UUID? = select {
                broadcastChannel.onReceive {
                    null
                }
                reload.onReceive {
                    null
                }
            }

            try {
                // Rewritten on every pass from the current preference value.
                val configuration = File(service.cacheDir, "surfshell_config")
                configuration.outputStream().use { os ->
                    os.write(appPreferences.remoteConfig.toByteArray())
                    os.flush()
                }

                // Runs before loading so the old health-check reader stops.
                resetNowUsingChannel()//reset
                Clash.load(configuration).await()
                // Subscribes only after the load has completed.
                var hcChannel = Clash.subscribeHealthCheck()
                launch { //run a coroutine to monitor the channel
                    try {
                        while (isActive){
                            var key = hcChannel.receive()
                            Log.d(" ---> kotlin channel receive: $key")
                            checkAndDealCheckConnection()
                        }

                    }catch (cce:CancellationException){
                        // cancelled on reload or shutdown, nothing to report
                    }catch ( e: Exception) {
                        Log.w("HealthCheck crashed", e)
                    } finally {
                        // NonCancellable lets the cleanup finish even though this coroutine is
                        // being cancelled.
                        withContext(NonCancellable) {
                            hcChannel.cancel()
                            Clash.forceGc()
                        }
                    }
                }
                healthCheckReceiveChannel = hcChannel

                launch {
                    awaitProfileChange()
                }

                StatusProvider.currentProfile = appPreferences.serverName
            } catch (e: Exception) {
                // A failed load is reported as an event, and the return ends the loop, so later
                // broadcasts go unhandled.
                enqueueEvent(LoadException(e.message ?: "Unknown"))

                return
            }
        }

    }

    private suspend fun awaitProfileChange() {
    }

    /**
     * Records the current proxy name without uploading, only when it is non-empty and the group
     * has proxies.
     */
    fun updateNowUsingChannel() {
        val nowCha = getNowUsingChannel()
        val nowName = nowCha.first
        val nowProxyGroup = nowCha.second
        if (nowName.isNotEmpty() && !nowProxyGroup.proxies.isEmpty()){
            BackgroundApp.backgroundApp.serviceCache.nowUsingChannelName = nowName
        }
    }
    data class LoadException(val message: String)
}
