/*
 * Builds the Retrofit ApiService on an OkHttp client that also becomes the shared OkHttpUtils
 * client. Each getApiService call builds a new client from the current customInterceptor list, so
 * initCustomInterceptors must run first for the Authorization header to be added. Requests pass
 * through the custom interceptors, then the network check, then the logger; responses go to Gson
 * unless the body is empty.
 */
package com.dralarex.shadowsocks.network

import android.content.Context
import android.os.Process
import com.google.gson.Gson
import com.dralarex.shadowsocks.BuildConfig
import com.dralarex.shadowsocks.log.LoggerInterceptor
import com.dralarex.shadowsocks.pref.AppPreferences
import com.dralarex.shadowsocks.repo.ApiService
import com.dralarex.shadowsocks.utils.Crt
import com.orhanobut.logger.Logger
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.https.HttpsUtils
import java.io.ByteArrayInputStream
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.internal.tls.OkHostnameVerifier
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiServiceImp(private val context: Context, private val appPreferences: AppPreferences) {

    private fun createHttpLoggingInterceptor(): LoggerInterceptor =
            LoggerInterceptor(Process.myPid()) { message -> Logger.t("OkHttp").i(message) }
                    .also { it.isPrintPacket = BuildConfig.BUILD_TYPE == "debug" }


    private fun okHttpClient(): OkHttpClient {
        // Each string from Crt.getCrt() becomes a byte stream, and these are passed to
        // HttpsUtils.getSslSocketFactory as the certificates the socket factory is built from.
        val trustAll =
                Crt.getCrt().map { ByteArrayInputStream(it.toByteArray()) }
                        .toTypedArray()
        val sslParams = HttpsUtils.getSslSocketFactory(trustAll, null, null)

        val builder = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .cache(null)
                .writeTimeout(10, TimeUnit.SECONDS).apply {
                    // A null list adds nothing, and changing the list later does not affect a
                    // client that is already built.
                    customInterceptor?.forEach {
                        addInterceptor(it)
                    }
                }
                .addInterceptor(NetworkStateInterceptor(context))
                .addInterceptor(createHttpLoggingInterceptor())
                .hostnameVerifier(OkHostnameVerifier)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .build()

        // Each call replaces the OkHttpUtils client, so that library uses whichever client was
        // built most recently.
        OkHttpUtils.initClient(
                builder
        )
        return builder
    }

    var customInterceptor: List<Interceptor>? = null

    // Empty response bodies are returned as null instead of being passed to the next converter
    fun getApiService(): ApiService =
            Retrofit.Builder()
                    .baseUrl(ApiConstants.BASE_API_URL[0])
                    .client(okHttpClient())
                    .addConverterFactory(object : Converter.Factory() {
                        // Retrofit tries converter factories in the order they were added, so this
                        // one wraps the Gson converter that follows it. A Content-Length of 0
                        // gives null, while an unknown length (-1) still goes to Gson.
                        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
                            val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
                            return Converter<ResponseBody, Any> {
                                if (it.contentLength() == 0L) null else delegate.convert(it)
                            }
                        }
                    })
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(Gson()))
                    .build()
                    .create(ApiService::class.java)

    fun initCustomInterceptors() {
        customInterceptor = listOf(Interceptor { chain ->
            val oldRequest = chain.request()
            val request = oldRequest.newBuilder()
            val tokenCache = appPreferences.token
            // A header already on the request is kept. The token is read on every request, so a
            // token saved later applies without rebuilding the client.
            if (oldRequest.header("Authorization") == null && tokenCache != null)
                request.header("Authorization", tokenCache)
            chain.proceed(request.build())
        })
    }
}
