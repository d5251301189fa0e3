/*
 * Sends named Firebase Analytics events, with optional parameters built in a lambda, and drops
 * every event unless the instance was built with isAllowUploadLog set to true.
 */
package com.dralarex.shadowsocks.log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * The default of false means an instance made with CommonLog() never sends anything.
 */
class CommonLog(val isAllowUploadLog: Boolean = false) {

    private var firebaseAnalytics: FirebaseAnalytics

    init {
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = Firebase.analytics
    }

    fun logEvent(
        eventName: String,
        block: (ParametersBuilder.() -> Unit)? = null
    ) {
        // The check comes first, so a disabled instance never runs the parameter lambda either.
        if (isAllowUploadLog.not()) return

        if (block != null) {
            // The lambda runs as an extension on a fresh builder, so logEvent(DECRYPT) {
            // param(PARAM_COUNTRY, "us") } sends a bundle holding one entry.
            val builder = ParametersBuilder()
            builder.block()
            firebaseAnalytics.logEvent(eventName, builder.bundle)

        } else {
            // With no lambda the event goes out with a null bundle, meaning no parameters.
            firebaseAnalytics.logEvent(eventName, null)
        }
    }

    /**
     * Event names and parameter keys for callers to pass to logEvent.
     */
    companion object {
        const val TAG = "CommonLog"

        const val DECRYPT_ERROR_INFO = "decrypt_error_info"
        const val DECRYPT = "decrypt"
        const val TEST_SS_EVENT = "test_ss_event"
        const val ENCRYPT_ERROR_INFO = "encrypt_error_info"
        const val ENCRYPT = "encrypt"
        const val TIME_CLICK = "time_click"
        const val TIME_AUTO = "time_auto"
        const val DISCONNECT_AUTO = "disconnect_auto"
        const val PARAM_CONNECT_DURATION_TIME = "connect_duration_time"
        const val PARAM_COUNTRY = "country"
    }
}
