@file:JvmName("Log")

package unnamed

import android.util.Log

/** The app's debug log: to the Android log under the given tag. */
fun logd(tag: String?, msg: String) {
    Log.d(tag, msg)
}

fun logi(tag: String?, msg: String) {
    Log.i(tag, msg)
}

fun logw(tag: String?, msg: String) {
    Log.w(tag, msg)
}

fun loge(tag: String?, msg: String) {
    Log.e(tag, msg)
}

/** The receiver is the tag. */
@JvmName("logdTagged")
fun String.logd(msg: String) = logd(this, msg)
