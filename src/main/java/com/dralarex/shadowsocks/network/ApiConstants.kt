package com.dralarex.shadowsocks.network

object ApiConstants {
    fun isProdApi(): Boolean {
        return true
    }

    private const val CDN_AWS = "https://test.net"
    private const val CDN_AWS_BETA = "https://test/testimg"

    private const val CDN_QN = "https://test.com"
    private const val CDN_QN_BETA = "http://test.com"

    private val CDN_AWS_URL = if (isProdApi()) CDN_AWS else CDN_AWS_BETA
    private val CDN_QN_URL = if (isProdApi()) CDN_QN else CDN_QN_BETA

    val CDN_AWS_API_URL = "$CDN_AWS_URL/domains/api-domains"
    val CDN_QN_API_URL = "$CDN_QN_URL/api-domains"

    private val API_URL_TEST = arrayOf("https://api-test.example")

    // the API server; the system property "api.base.url" points it at another server, e.g. one on this machine
    private val API_URL = arrayOf(System.getProperty("api.base.url") ?: "https://api.example")
    val BASE_API_URL = if (isProdApi()) API_URL else API_URL_TEST
}
