/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): the one
 * instance logs each event with its parameters to the Android log instead of sending it.
 */
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    public static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }
}
