/*
 * Uploads key-value log entries to a remote log store and keeps the latest unsent entry as JSON in
 * app preferences under a key the caller supplies. dealUploadLog first resends any cached entry.
 * Only after that upload succeeds does it cache and send the current entry. The final callback
 * fires after the current entry uploads, and each successful upload clears the cache.
 */
package com.github.kr328.clash.service.log

import com.dralarex.shadowsocks.pref.AppPreferences
import com.dralarex.shadowsocks.repo.ApiService
import com.dralarex.shadowsocks.repo.model.Kv
import com.dralarex.shadowsocks.repo.model.Log
import com.dralarex.shadowsocks.repo.model.LogRequest
import com.dralarex.shadowsocks.repo.resource.mapResource
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.reactivex.schedulers.Schedulers

class LogUploadManager(
	val apiService: ApiService,
	val gson: Gson,
	val appPreferences: AppPreferences
) {
	
	fun dealUploadLog(
		logKvList: List<Kv>,
		logStore: String,
		cacheLogKey: String,
		isUseLocalNetwork: Boolean = true,
		finalUploadCb: (() -> Unit)? = null
	) {
		// Runs the upload on the io scheduler. A response whose success flag is false returns
		// early, so the cache keeps its entry for the next call.
		fun uploadLog(
			logStore: String,
			cacheLogKey: String,
			onSuccess: (() -> Unit)?,
			logs: List<Log>,
			isLastStep: Boolean = false,
			onNext: (() -> Unit)? = null
		) {
			val logRequest = LogRequest(
				logs = logs,
				logstore = logStore
			)
			apiService.uploadLog(logRequest)
				.mapResource(gson)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe {
					// Any non-success result stops here, so neither onNext nor onSuccess runs and
					// no later step in the chain starts.
					if (!it.success) return@subscribe
					// 成功后清除缓存日志
					appPreferences.setPrefString(cacheLogKey, "")
					onNext?.invoke()
					// With isLastStep true (the cached-entry resend), onSuccess is skipped. The
					// caller's callback then comes only from the current-entry upload that onNext
					// starts.
					if (!isLastStep) {
						onSuccess?.invoke()
					}
				}
		}

		/**
		 * 上传当前日志
		 */
		fun uploadCurrentLogs(
			logKvList: List<Kv>,
			cacheLogKey: String,
			logStore: String,
			onSuccess: (() -> Unit)?
		) {
			// The timestamp is in whole seconds, so 1700000000123 ms becomes 1700000000.
			val log = Log(
				kv = logKvList.toList(),
				timestamp = (System.currentTimeMillis() / 1000).toInt()
			)
			//先缓存一份最新日志
			// Stored before sending, so if this upload fails the log waits in the cache for the
			// next call to resend it.
			appPreferences.setPrefString(cacheLogKey, Gson().toJson(log))
			// 最先上传一份当前的日志
			uploadLog(
				logStore,
				cacheLogKey,
				onSuccess,
				listOf(log)
			)
		}

		/**
		 * 上传本地组存日志
		 */
		fun checkAndUploadLogs(
			logKvList: List<Kv>,
			logStore: String,
			cacheLogKey: String,
			onSuccess: (() -> Unit)?
		) {
			// 先检查,如果存在上次的日志,先上传上次的,上传成功后才上传这次的
			if (appPreferences.getPrefString(
					cacheLogKey,
					""
				) != ""
			) {
				// fromJson runs while the arguments are evaluated, before uploadLog is called. A
				// malformed cache therefore throws here, and nothing is uploaded or cached.
				try {
					uploadLog(
						logStore,
						cacheLogKey,
						onSuccess,
						listOf(
							Gson().fromJson(
								appPreferences.getPrefString(
									cacheLogKey,
									""
								), Log::class.java
							)
						),
						true
					) {
						// This runs only after the cached entry uploaded and the cache was
						// cleared, and it stores the current entry again before sending it.
						uploadCurrentLogs(
							logKvList,
							cacheLogKey,
							logStore,
							onSuccess
						)
					}
				} catch (e: JsonSyntaxException) {
					// After a parse failure the bad cached value stays in place, so later calls
					// hit the same exception.
					e.printStackTrace()
				}
			} else {
				uploadCurrentLogs(
					logKvList,
					cacheLogKey,
					logStore,
					onSuccess
				)
			}
		}

		if (isUseLocalNetwork) {
			checkAndUploadLogs(logKvList.toList(), logStore, cacheLogKey, finalUploadCb)
		} else {
			checkAndUploadLogs(logKvList.toList(), logStore, cacheLogKey, finalUploadCb)
		}
	}
}
