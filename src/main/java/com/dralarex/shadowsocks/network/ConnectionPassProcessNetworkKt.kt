/*
 * Binds this process's traffic to a Wi-Fi or cellular network and can later undo that binding.
 * summitPassProcessNetwork binds to what is connected now, then registers a callback that rebinds
 * each time a matching network becomes available and calls the caller's callback once.
 * clearBindNetwork removes the binding. Java callers reach these top-level functions through the
 * class ConnectionPassProcessNetworkKt.
 */
@file:JvmName("ConnectionPassProcessNetworkKt")

package com.dralarex.shadowsocks.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import com.tordevio.core.FobApp
import com.tordevio.core.log.LogUtils

/**
 * Uses bindProcessToNetwork from API 23 (M) and the older static setProcessDefaultNetwork before
 * that; the Boolean each returns is what gets logged as success.
 */
private fun bindNetworkToProcess(connectivityManager: ConnectivityManager, network: Network) {
    LogUtils.i("bind network success => ${
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        connectivityManager.bindProcessToNetwork(network)
    else
        ConnectivityManager.setProcessDefaultNetwork(network)
    }")
}

/**
 * Only networks reported as TYPE_WIFI or TYPE_MOBILE are bound; any other type, or an unknown
 * network whose info is null, is left alone. The NetworkInfo is returned only so callers can log
 * it.
 */
private fun checkAndBind(connectivity: ConnectivityManager, activeNetwork: Network): NetworkInfo? {
    val networkInfo = connectivity.getNetworkInfo(activeNetwork)
    if (networkInfo != null) {
        if (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
            bindNetworkToProcess(connectivity, activeNetwork)
            LogUtils.i("bind to active network!!!")
        }
    }
    return networkInfo
}

fun clearBindNetwork() {
    LogUtils.i("clear bind network")
    // Passing null removes the process binding, so sockets follow the system default network
    // again.
    FobApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)
            .let { it as ConnectivityManager }.run {
                LogUtils.i("clear network success => ${
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    bindProcessToNetwork(null)
                else
                    ConnectivityManager.setProcessDefaultNetwork(null)
                }")
            }
}

// Binds the process to the current Wi-Fi or cellular network and keeps watching for available ones
fun summitPassProcessNetwork(onAvailableCb: () -> Unit) {
    FobApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)
            .let { it as ConnectivityManager }
            .apply {
                LogUtils.i("bypassProcessNetwork")

                allNetworks.let {
                    // From M onward only the active network is checked, and nothing happens if
                    // there is none. Before M every network is tried in turn, so the last Wi-Fi or
                    // mobile one in allNetworks ends up bound.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        LogUtils.i("activeNetwork ===> ${activeNetwork?.run {
                            checkAndBind(this@apply, this)
                        }}")
                    } else {
                        it.forEach { n ->
                            LogUtils.i("network ===> ${checkAndBind(this@apply, n)}")
                        }
                    }
                }

                // A network matches if it has the internet capability and either Wi-Fi or cellular
                // transport.
                registerNetworkCallback(
                        NetworkRequest.Builder()
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .build(),

                        object : ConnectivityManager.NetworkCallback() {
                            // This flag belongs to this one callback object, so onAvailableCb
                            // fires once per registration, on the first available network, while
                            // every later onAvailable still rebinds.
                            private var isFirstOnAvailable = true
                            override fun onAvailable(network: Network) {
                                super.onAvailable(network)
                                checkAndBind(this@apply, network)

                                if (isFirstOnAvailable) {
                                    isFirstOnAvailable = false
                                    onAvailableCb()
                                }

                                LogUtils.i("onAvailable", "this_onAvailable ==> ${getNetworkInfo(network)}")
                            }

                            // The remaining callbacks only log; losing a network does not unbind
                            // the process.
                            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                                super.onCapabilitiesChanged(network, networkCapabilities)
                                LogUtils.i("this_onCapabilitiesChanged : isInternet = ${networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)}")
                            }

                            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                                super.onLinkPropertiesChanged(network, linkProperties)
                                LogUtils.i("this_onLinkPropertiesChanged")
                            }

                            override fun onLosing(network: Network, maxMsToLive: Int) {
                                super.onLosing(network, maxMsToLive)
                                LogUtils.i("this_onLosing")
                            }

                            override fun onLost(network: Network) {
                                super.onLost(network)
                                LogUtils.i("this_onLost")
                            }

                            override fun onUnavailable() {
                                super.onUnavailable()
                                LogUtils.i("onUnavailable", "this_onUnavailable")
                            }
                        }
                )
            }
}
