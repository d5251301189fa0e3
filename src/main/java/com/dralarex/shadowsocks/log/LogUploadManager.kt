/*
 * Sends log entries to the server and keeps at most one unsent entry per cache key in preferences.
 * dealUploadLog copies the list and calls checkAndUploadLogs, which first resends any entry saved
 * under the key and only after that succeeds saves and sends the new one. The new entry is written
 * before its request and the key is emptied on a successful response, so a failed entry is retried
 * at the start of the next call with the same key.
 */
package com.dralarex.shadowsocks.log

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dralarex.shadowsocks.pref.AppPreferences
import com.dralarex.shadowsocks.repo.ApiService
import com.dralarex.shadowsocks.repo.model.Kv
import com.dralarex.shadowsocks.repo.model.Log
import com.dralarex.shadowsocks.repo.model.LogRequest
import com.dralarex.shadowsocks.repo.resource.mapResource
import io.reactivex.schedulers.Schedulers

class LogUploadManager(
    private val apiService: ApiService,
    private val gson: Gson,
    private val appPreferences: AppPreferences
) {

    /**
     * 检测错误存储日志，并先上传网络
     */
    private fun checkAndUploadLogs(
        cacheLogKey: String,
        logKvList: List<Kv>,
        logStore: String,
        finalUploadCb: (() -> Unit)?
    ) {
        val logString = appPreferences.getPrefString(cacheLogKey, "")
        // An empty string marks that nothing is waiting to be resent.
        if (logString != "") {
            try {
                uploadLog(
                    logStore,
                    cacheLogKey,
                    finalUploadCb,
                    list = listOf(Gson().fromJson(logString, Log::class.java)),
                    fromCache = true
                ) {
                    // Runs from onCached, so the new entry is built and sent only after the cached
                    // one is accepted.
                    uploadCurrentLogs(logKvList, cacheLogKey, logStore, finalUploadCb)
                }
            } catch (exp: JsonSyntaxException) {
                exp.printStackTrace()
            }
        } else {
            uploadCurrentLogs(logKvList, cacheLogKey, logStore, finalUploadCb)
        }
    }

    private fun uploadCurrentLogs(
        logKvList: List<Kv>,
        cacheLogKey: String,
        logStore: String,
        finalUploadCb: (() -> Unit)?
    ) {
        // The timestamp is in whole seconds, so 5,500 ms becomes 5.
        val log = Log(
            kv = logKvList.toList(),
            timestamp = (System.currentTimeMillis() / 1000).toInt()
        )
        // Saving before sending leaves the entry in place if the request fails; this overwrites
        // any earlier saved entry.
        appPreferences.setPrefString(cacheLogKey, Gson().toJson(log))
        uploadLog(
            logStore,
            cacheLogKey,
            finalUploadCb,
            list = listOf(log)
        )
    }

    private fun uploadLog(
        logStore: String,
        cacheLogKey: String,
        function: (() -> Unit)?,
        list: List<Log>,
        fromCache: Boolean = false,
        onCached: (() -> Unit)? = null
    ) {
        val request = LogRequest(list, logStore)
        apiService.uploadLog(request).mapResource(gson)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                // On failure the saved entry stays, to be resent by the next call.
                if (it.success.not()) return@subscribe
                appPreferences.setPrefString(cacheLogKey, "")
                onCached?.invoke()

                // A resent entry stops here, so finalUploadCb fires only for the new entry.
                if (fromCache) return@subscribe
                function?.invoke()
            }
    }


    /**
     * The list is copied here, so later changes to the caller's list do not alter what gets sent.
     */
    fun dealUploadLog(
        logKvList: List<Kv>,
        logStore: String,
        cacheLogKey: String,
        isUseLocalNetwork: Boolean = true,
        finalUploadCb: (() -> Unit)? = null
    ) {
        if (isUseLocalNetwork) {
            checkAndUploadLogs(
                cacheLogKey,
                logKvList.toList(),
                logStore,
                finalUploadCb
            )
        } else {
            checkAndUploadLogs(
                cacheLogKey,
                logKvList.toList(),
                logStore,
                finalUploadCb
            )
        }
    }
}
