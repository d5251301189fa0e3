/*
 * Converts Retrofit responses into Resource values. A successful response wraps its body and
 * headers. A failed one has its error body parsed as ApiError with Gson and is first offered to a
 * caller-supplied interceptor, with a default failure used as the fallback. mapOriginalResource
 * applies this per item in a Flowable and also converts stream exceptions. mapResource then
 * re-judges success from the ApiResult body code.
 */
package com.dralarex.shadowsocks.repo.resource

import com.google.gson.Gson
import com.dralarex.shadowsocks.network.model.ApiError
import com.dralarex.shadowsocks.network.model.ApiResult
import com.dralarex.shadowsocks.repo.ApiCodeError
import com.dralarex.shadowsocks.repo.Error
import com.orhanobut.logger.Logger
import io.reactivex.Flowable
import retrofit2.Response

/**
 * 创建错误 Resource
 */
@Suppress("SpellCheckingInspection")
fun <T : Any> createErrorResource(
    response: Response<*>,
    gson: Gson,
    interceptor: (Response<*>, ApiError?) -> Resource<T>? =
        { _, _ -> null }
): Resource<T> {
    // No success check is made here, so any response passed in is treated as a failure. The error
    // body stream is read only once, into this string.
    val errorBody = response.errorBody()?.string()
    // 解析 InnerCode 的错误对象
    val apiError = try {
        // A missing body gives null from Gson, so apiError stays null and the result falls back to
        // LOCAL_UNKNOWN.
        gson.fromJson(errorBody, ApiError::class.java)
    } catch (e: Exception) {
        // A malformed body is only logged, and parsing carries on with a null apiError.
        Logger.t("Http Handle").i("Error Data parsing failed")
        null
    }

    // 首先尝试执行拦截器
    var resource: Resource<T>? = interceptor(response, apiError)
    // 自定义包装不成功的情况下 -> 进行数据，网络包装
    if (resource == null) {
        // If the interceptor returns null, a parsed ApiError gives a REMOTE_MESSAGE failure;
        // otherwise the result is a LOCAL_UNKNOWN failure.
        resource = apiError?.let {
            Resource.error(apiError)
        } ?: Resource.error(Error.LOCAL_UNKNOWN)
    }
    return resource
}

/**
 * 创建 Resource - 传入异常对象
 */
fun <T : Any> createResource(throwable: Throwable): Resource<T> = Resource.error(Error.getLocal(throwable))

/**
 * 创建 Resource - 传入 HTTP 返回对象
 */
@Suppress("SpellCheckingInspection")
fun <T : Any> createResource(
    response: Response<T>,
    gson: Gson,
    interceptor: (Response<*>, ApiError?) -> Resource<T>? =
        { _, _ -> null }
): Resource<T> {
    // 请求成功 -> 直接取 data 进行包装
    if (response.isSuccessful) {
        // The body may be null even on success, and the Resource is still marked successful in
        // that case.
        val data = response.body()
        val headers = response.headers()
        return Resource.success(data, headers = headers)
    }
    // The failure path is identical to createErrorResource.
    val errorBody = response.errorBody()?.string()
    // 解析 InnerCode 的错误对象
    val apiError = try {
        gson.fromJson(errorBody, ApiError::class.java)
    } catch (e: Exception) {
        Logger.t("Http Handle").i("Error Data parsing failed")
        null
    }

    // 首先尝试执行拦截器
    var resource: Resource<T>? = interceptor(response, apiError)
    // 自定义包装不成功的情况下 -> 进行数据，网络包装
    if (resource == null) {
        resource = apiError?.let {
            Resource.error(apiError)
        } ?: Resource.error(Error.LOCAL_UNKNOWN)
    }
    return resource
}

/**
 * 映射到 Original Resource
 */
fun <T : Any> Flowable<Response<T>>.mapOriginalResource(
    gson: Gson,
    interceptor: (Response<*>, ApiError?) -> Resource<T>? =
        { _, _ -> null }
): Flowable<Resource<T>> {
    // Each emitted response is converted independently.
    return this.map { response ->
        // 检查是否返回成功，如果成功直接取 Data 部分
        if (response.isSuccessful) {
            val data = response.body()
            val headers = response.headers()
            return@map Resource.success(data, headers = headers)
        }
        val errorBody = response.errorBody()?.string()
        // 解析 InnerCode 的错误对象
        val apiError = try {
            gson.fromJson(errorBody, ApiError::class.java)
        } catch (e: Exception) {
            Logger.t("Http Handle").i("Error Data parsing failed")
            null
        }

        // The interceptor sees both the raw response and the parsed ApiError, so it can claim
        // specific HTTP statuses before the default handling runs.
        var resource: Resource<T>? = interceptor(response, apiError)
        // 自定义包装不成功的情况下 -> 进行数据，网络包装
        if (resource == null) {
            resource = apiError?.let {
                Resource.error(apiError)
            } ?: Resource.error(Error.LOCAL_UNKNOWN)
        }
        return@map resource
    }.onErrorReturn {
        // Any upstream exception becomes a single failed Resource whose error kind comes from
        // Error.getLocal. The stream then completes instead of signalling an error.
        return@onErrorReturn createResource(it)
    }
}

/**
 * Http 请求数据包装
 * @receiver 需要订阅的请求
 * @param gson gson 对象
 * @param interceptor 第二步的数据拦截器
 */
fun <T : ApiResult> Flowable<Response<T>>.mapResource(
    gson: Gson,
    interceptor: (Response<*>, ApiError?) -> Resource<T>? = { _, _ -> null }
): Flowable<Resource<T>> {
    // Transport-level wrapping is reused here, and the result is reinterpreted using the ApiResult
    // fields.
    return mapOriginalResource(gson, interceptor).map {
        // 检查数据，如果存在直接进行包装
        val data = it.data
        val success: Boolean
        val code: Int?
        val status: String?
        val errorMsg: String?
        val errors: List<String>?
        val apiCodeError: ApiCodeError?
        if (data != null) {
            // HTTP success alone is not enough: the body code must be 0. For example, HTTP 200
            // with code 1001 gives success false and apiCodeError ApiCodeError.toError(1001).
            success = data.code == 0
            code = data.code
            errorMsg = data.error
            errors = data.errors
            status = data.status
            apiCodeError = if (!success) {
                ApiCodeError.toError(data.code)
            } else {
                null
            }
        } else {
            // There is no body here, which happens on HTTP failure or a null success body. The
            // code is taken from the parsed ApiError, when one exists.
            success = false
            code = it.apiError?.code
            status = it.status
            errorMsg = it.errorMsg
            errors = it.errorsMsg
            // Without a parsed ApiError, the code is classified as UNKNOWN_ERROR.
            apiCodeError = it.apiError?.let {
                apiError -> ApiCodeError.toError(apiError.code)
            } ?: ApiCodeError.UNKNOWN_ERROR
        }
        // The transport error kind, apiError and headers are kept, while the success flag and the
        // body-derived fields are replaced.
        return@map it.copy(
            success = success,
            data = data,
            code = code,
            headers = it.headers,
            error = it.error,
            apiError = it.apiError,
            errorsMsg = errors,
            status = status,
            errorMsg = errorMsg,
            apiCodeError = apiCodeError
        )
    }
}
