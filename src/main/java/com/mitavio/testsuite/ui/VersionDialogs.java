package com.mitavio.testsuite.ui;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

/**
 * Tells which adapter version goes with which SDK version of a network.
 */
public class VersionDialogs {
    public static void show(FragmentActivity activity, int textRes, AdNetworkInfo networkInfo) {
        new AlertDialog.Builder(activity)
                .setTitle(networkInfo.name)
                .setMessage(activity.getString(textRes, networkInfo.adapterVersion, networkInfo.sdkVersion))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
