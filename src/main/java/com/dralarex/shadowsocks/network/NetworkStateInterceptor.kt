/*
 * Fails each OkHttp request early with an IOException subclass when the device reports no active
 * network, so callers see it as an ordinary I/O error.
 */
package com.dralarex.shadowsocks.network

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class NetworkStateInterceptor(private val context: Context) : Interceptor {

    /**
     * Read fresh on every request; a missing ConnectivityManager counts as no network.
     */
    private val hasNetwork: Boolean
        get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.run {
            activeNetworkInfo !== null
        } ?: false

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!hasNetwork) throw UnknownNetworkException("Unknown Network")
        return chain.proceed(chain.request())
    }

    class UnknownNetworkException(message: String?) : IOException(message)
}
