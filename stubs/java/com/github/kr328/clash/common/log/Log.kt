/* Stand-in for the clash common library's logger (not served): writes to logcat. */
package com.github.kr328.clash.common.log

object Log {
    private const val TAG = "ClashForAndroid"

    fun d(message: String) {
        android.util.Log.d(TAG, message)
    }

    fun w(message: String, throwable: Throwable) {
        android.util.Log.w(TAG, message, throwable)
    }
}
