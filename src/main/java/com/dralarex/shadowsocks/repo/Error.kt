/*
 * Sorts a failed call's Throwable into a local error category; the checks run in order, and
 * anything unmatched becomes LOCAL_UNKNOWN.
 */
package com.dralarex.shadowsocks.repo

import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.dralarex.shadowsocks.network.NetworkStateInterceptor
import org.json.JSONException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.text.ParseException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * getLocal never returns the REMOTE_ values, only the LOCAL_ ones.
 */
enum class Error {
    REMOTE_MESSAGE,
    REMOTE_TOKEN_INVALID,
    LOCAL_TIME_OUT,
    LOCAL_UNKNOWN_HOST,
    LOCAL_NET_STATE,
    LOCAL_PARSE,
    LOCAL_UNKNOWN;


    companion object {
        /**
         * Only the throwable itself is tested, not its cause, so a timeout wrapped in another
         * exception ends up as LOCAL_UNKNOWN. SSL handshake and peer failures count as an unknown
         * host.
         */
        @JvmStatic
        fun getLocal(t: Throwable) = when {
            //超时
            t is SocketTimeoutException -> LOCAL_TIME_OUT
            //源主机无法解析
            t is UnknownServiceException || t is UnknownHostException
                    || t is SSLHandshakeException || t is SSLPeerUnverifiedException -> LOCAL_UNKNOWN_HOST
            //解析服务端返回字段失败
            t is JsonParseException
                    || t is JsonSyntaxException
                    || t is JsonIOException
                    || t is JSONException
                    || t is ParseException -> LOCAL_PARSE

            t is NetworkStateInterceptor.UnknownNetworkException -> LOCAL_NET_STATE
            else -> LOCAL_UNKNOWN
        }

    }
}
