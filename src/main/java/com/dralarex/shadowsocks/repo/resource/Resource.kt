/*
 * Wraps the outcome of an HTTP call: a success flag, the data, the code, the headers and error
 * details. The constructor is private, so instances come only from the companion factories or from
 * copy. copy can also switch the data type. getErrorMessage turns the error state into user-facing
 * text through Android string resources.
 */
package com.dralarex.shadowsocks.repo.resource

import android.content.Context
import com.tordevio.ss.R
import com.dralarex.shadowsocks.network.model.ApiError
import com.dralarex.shadowsocks.repo.ApiCodeError
import com.dralarex.shadowsocks.repo.Error
import okhttp3.Headers

/**
 * HTTP 统一返回包装器
 */
class Resource<out T> private constructor(
    /**
     * 最终处理后的状态 - 是否成功
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val success: Boolean,
    /**
     * 最终的数据对象
     */
    val data: T? = null,
    /**
     * 返回码
     */
    val code: Int? = null,

    val headers: Headers = defaultHeaders,

    /**
     * 错误原因 - 未成功的时候才有
     */
    val error: Error = Error.LOCAL_UNKNOWN,
    /**
     * 错误信息数据对象 - http 错误时存在
     */
    val apiError: ApiError? = null,

    val errorsMsg: List<String>? = null,

    val status: String? = null,

    val errorMsg: String? = null,

    val apiCodeError: ApiCodeError? = null
) {
    /**
     * These factories, together with copy, are the only ways to build a Resource.
     */
    companion object {
        /**
         * A single empty Headers instance, used as the default whenever no response headers are
         * supplied.
         */
        private val defaultHeaders = Headers.Builder().build()

        /**
         * 成功时调用 包装成 [Resource]
         *
         * @param data 成功时获取到的数据对象
         */
        fun <T : Any> success(
            data: T?,
            code: Int? = null,
            headers: Headers = defaultHeaders
        ): Resource<T> =
            Resource(
                success = true, data = data, code = code,headers = headers
            )

        /**
         * 失败时调用，包装服务端返回的错误对象
         */
        fun <T : Any> error(apiError: ApiError): Resource<T> =
            Resource(success = false, error = Error.REMOTE_MESSAGE, apiError = apiError)

        /**
         * 失败时调用, 根据具体的错误码包装处理
         */
        fun <T : Any> error(httpError: Error): Resource<T> =
            Resource(success = false, error = httpError)
    }

    /**
     * 复制为新的数据类型，data 默认置空
     */
    fun <R> copy(
        success: Boolean = this.success,
        data: R? = null,
        code: Int? = this.code,
        headers: Headers = this.headers,
        error: Error = this.error,
        apiError: ApiError? = this.apiError,
        errorsMsg: List<String>? = this.errorsMsg,
        status: String? = this.status,
        errorMsg: String? = this.errorMsg,
        apiCodeError: ApiCodeError? = this.apiCodeError
    ): Resource<R> =
        Resource(success, data, code, headers, error, apiError, errorsMsg, status, errorMsg, apiCodeError)

    /**
     * A server-supplied errorMsg wins when present. Otherwise the error kind is mapped to a string
     * resource and returned straight away.
     */
    fun getErrorMessage(context: Context?): String {
        // A null context yields an empty string rather than a message.
        context ?: return ""
        val generic = errorMsg
            ?: return when (error) {
                Error.LOCAL_UNKNOWN_HOST -> R.string.error_http_unknown_host
                Error.LOCAL_TIME_OUT -> R.string.error_http_time_out
                Error.LOCAL_NET_STATE -> R.string.error_http_net_state_error
                Error.LOCAL_PARSE -> R.string.error_http_parse_error
                Error.LOCAL_UNKNOWN -> R.string.error_http_unknown_error
                // The server's error text is returned as-is, without any string resource lookup.
                Error.REMOTE_MESSAGE -> return apiError?.error.toString()
                Error.REMOTE_TOKEN_INVALID -> R.string.error_http_invalid_token
            }.let { context.getString(it) }
        // When the code was classified as UNKNOWN_ERROR, a fixed resource message replaces the
        // server's errorMsg.
        return when(apiCodeError){
            ApiCodeError.UNKNOWN_ERROR -> context.getString(R.string.error_unknown_server_error)
            else -> generic
        }
    }

    /**
     * True only when the error kind is REMOTE_TOKEN_INVALID, which none of the shown factories set
     * themselves.
     */
    fun isInvalidToken(): Boolean = error == Error.REMOTE_TOKEN_INVALID
}
