/*
 * Two device checks. One asks whether the active network carries VPN transport. The other asks
 * whether either of two named hooking classes can be found by this class's loader.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * What the bid request tells about the device's network and runtime.
 */
public class EnvironmentChecks {
    /**
     * Reads the capabilities of the active network. No active network, no capabilities, or any
     * exception all give false.
     */
    public static boolean isVpnActive(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            return false;
        }
    }

    /** True when a hooking framework is loaded in this process. */
    public static boolean isHookDetected(Context context) {
        for (String name : new String[]{"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"}) {
            try {
                // Passing false loads the class without running its static initializers. Any
                // Throwable, such as ClassNotFoundException, moves on to the next name.
                Class.forName(name, false, EnvironmentChecks.class.getClassLoader());
                return true;
            } catch (Throwable ignored) {
            }
        }
        // Reached only when neither name could be loaded.
        return false;
    }
}
