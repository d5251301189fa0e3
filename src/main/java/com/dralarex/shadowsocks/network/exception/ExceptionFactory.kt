/*
 * Turns any throwable from a network call into one ApiException whose errorCode names a category.
 * Connection, timeout, unknown-host and the interceptor's network failure become NETWORK_ERROR.
 * Retrofit HTTP errors get their error body parsed as a BaseResponse for code, message and field
 * errors. JSON and parse failures become PARSE_ERROR, a ServerException passes its own values
 * through, and anything else is UNKNOWN.
 */
package com.dralarex.shadowsocks.network.exception

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.dralarex.shadowsocks.network.NetworkStateInterceptor
import com.dralarex.shadowsocks.network.model.BaseResponse
import com.dralarex.shadowsocks.network.model.ErrorField
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException
import retrofit2.HttpException

object ExceptionFactory {
    val UNKNOWN = 1000       // 未知错误
    val PARSE_ERROR = 1001   // 解析错误
    val NETWORK_ERROR = 1002 // 网络错误
    val HTTP_ERROR = 1003    // HTTP错误

    /**
     * Thrown with the server's own code, code text, message and field errors, which create copies
     * unchanged.
     */
    class ServerException(val code: Int, val codeString: String, val msg: String, val errorField: List<ErrorField>? = null): RuntimeException() {}

    fun create(throwable: Throwable): ApiException {
        return when (throwable) {
            is ConnectException, is NetworkStateInterceptor.UnknownNetworkException, is SocketTimeoutException, is UnknownHostException -> {
                ApiException(throwable, NETWORK_ERROR, "网络连接错误")
            }
            is HttpException -> {
                var code: String
                var msg:String?
                var errorFields:List<ErrorField>?
                val responseBody = throwable.response()?.errorBody()?.string()
                try {
                    // A null or empty body gives no object, so the default BaseResponse supplies
                    // an empty message and no field errors.
                    val response = Gson().fromJson(responseBody,BaseResponse::class.java) ?: BaseResponse()
                    code = response.code.toString()
                    msg = response.message
                    errorFields = response.errorFields
                }catch (e: JsonSyntaxException){
                    e.printStackTrace()
                    code = ""
                    msg = responseBody
                    errorFields = null
                }
                ApiException(throwable, HTTP_ERROR, code = code, errorMsg = msg, errorFields = errorFields)
            }
            is JsonParseException
            , is JsonSyntaxException
            , is JsonIOException
            , is JSONException
            , is ParseException -> {
                ApiException(throwable, PARSE_ERROR, "Json 解析错误")
            }
            is ServerException-> {
                // The server's numeric code replaces the category constants, so errorCode can be
                // any value.
                ApiException(throwable, throwable.code, throwable.msg, throwable.errorField, throwable.codeString)
            }
            else -> {
                ApiException(throwable, UNKNOWN, "未知错误")
            }
        }
    }
}
