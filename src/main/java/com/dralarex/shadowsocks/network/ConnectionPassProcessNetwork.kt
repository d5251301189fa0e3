/*
 * Uploads the stored measurements of the last connection to the API and clears them once the
 * server reports success. The values live in AppPreferences, so a failed or skipped upload leaves
 * them for a later checkAndSummitConnection. That method only tries when a protocol name is
 * stored.
 */
package com.dralarex.shadowsocks.network

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.dralarex.shadowsocks.FobSs
import com.dralarex.shadowsocks.pref.AppPreferences
import com.dralarex.shadowsocks.repo.ApiService
import com.dralarex.shadowsocks.repo.model.ConnectionInfoRequest
import com.dralarex.shadowsocks.repo.resource.mapResource
import io.reactivex.schedulers.Schedulers
import okhttp3.internal.toLongOrDefault

class ConnectionPassProcessNetwork(
        private val apiService: ApiService,
        private val appPreferences: AppPreferences
) {
    /**
     * Set before the request and reset when a result arrives, so repeated calls while an upload is
     * in flight return early.
     */
    var isUpLoading = false

    private fun clearConnectionInfoCache() {
        appPreferences.serverId = 0
        appPreferences.serverIp = ""
        appPreferences.protoNameConnected = ""
        // The value -1 marks httpSuccess and httpDuration as not measured, and
        // uploadConnectionInfo refuses to send while either one holds it.
        appPreferences.httpSuccess = -1
        appPreferences.httpDuration = -1
        appPreferences.icmpDelay = 0
        appPreferences.icmpLoss = 0F
        appPreferences.bandwidth = 0
        appPreferences.dnsSuccess = false
        appPreferences.dnsDuration = 0
    }

    private fun hasConnectionInfoCache(): Boolean {
        return appPreferences.protoNameConnected != ""
    }

    @SuppressLint("CheckResult")
    private fun uploadConnectionInfo() {
        if (isUpLoading)
            return

        if (appPreferences.let {
                    it.httpSuccess == -1 || it.httpDuration == -1L
                }
        ) return

        val duration = FobSs.ovTrafficCollectManager.getTrafficInfo().duration

        isUpLoading = true

        // A duration that does not parse as a number is sent as 0: "90" gives 90, but "" gives 0.
        // http_success is true only for a stored 1.
        apiService.uploadConnectionInfo(
                ConnectionInfoRequest(
                        user_ip = appPreferences.localIp,
                        server_id = appPreferences.serverId,
                        server_ip = appPreferences.serverIp,
                        proto = appPreferences.protoNameConnected,
                        total_duration = duration.toLongOrDefault(0),
                        http_success = appPreferences.httpSuccess == 1,
                        http_duration = appPreferences.httpDuration,
                        icmp_delay = appPreferences.icmpDelay,
                        icmp_loss = appPreferences.icmpLoss,
                        bandwidth = appPreferences.bandwidth,
                        dns_success = appPreferences.dnsSuccess,
                        dns_duration = appPreferences.dnsDuration
                )
        ).mapResource(Gson())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    isUpLoading = false
                    // Only a successful reply clears the cache; otherwise the values stay for the
                    // next attempt.
                    if (it.success) {
                        clearConnectionInfoCache()
                    }
                }
    }

    fun summitConnection() {
        uploadConnectionInfo()
    }

    fun checkAndSummitConnection() {
        if (hasConnectionInfoCache()) {
            summitConnection()
        }
    }

    companion object {
        const val TAG = "PassProcessNetwork"
    }
}
