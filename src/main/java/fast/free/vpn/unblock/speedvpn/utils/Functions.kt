@file:JvmName("FunctionsKt")

package fast.free.vpn.unblock.speedvpn.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Process
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.beforeTextChangeEvents
import com.jakewharton.rxbinding4.widget.editorActions
import fast.free.vpn.unblock.speedvpn.App
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Matched as substrings of the lowercased language tag. Traditional is tested first, so a tag
 * holding markers of both kinds, such as "zh-hans-hk", gets zh-Hant-TW.
 */
val ZH_HANT = arrayOf("tw", "hk", "mo", "hant", "cht")
val ZH_HANS = arrayOf("cn", "hans", "chs", "sg")

/**
 * Finds this process's name by matching its pid in the running process list. It returns null when
 * that list is null, when no entry matches, or when the matching entry has no name.
 */
fun getProcessName(context: Context): String? {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningProcesses = activityManager.runningAppProcesses ?: return null
    for (process in runningProcesses) {
        if (process.pid == Process.myPid()) {
            process.processName?.let { return it }
        }
    }
    return null
}

/**
 * throttleFirst passes the first click and drops the rest for time ms. With the default 1000,
 * clicks at 0, 400 and 1100 ms run block at 0 and 1100.
 */
fun View.throttleClicks(time: Long = 1000L, block: () -> Unit) {
    clicks().throttleFirst(time, TimeUnit.MILLISECONDS).subscribe {
        block()
    }
}

/**
 * The component is resolved against App.app, so callers need no context of their own to build the
 * intent.
 */
fun KClass<*>.getIntent(): Intent {
    return Intent(App.app, this.java)
}

// Waits for the job to finish and runs the handler only if it was cancelled
fun Job.runOnCanceled(
    context: CoroutineContext = EmptyCoroutineContext,
    scope: CoroutineScope,
    handler: suspend (Job) -> Unit
) {
    // The watcher is launched in scope, not in the job, so cancelling scope drops the handler too.
    // join returns on both completion and cancellation, and only the cancelled case calls handler.
    scope.launch(context) {
        this@runOnCanceled.join()
        if (this@runOnCanceled.isCancelled) {
            handler.invoke(this@runOnCanceled)
        }
    }
}

fun EditText.editorAction(
    action: Int,
    intercept: Boolean,
    block: () -> Unit
) {
    // The lambda's result tells RxBinding whether the action is consumed. It returns intercept for
    // the matching action and false for any other, so other actions keep their default handling.
    editorActions {
        if (it == action) {
            block()
            intercept
        } else {
            false
        }
    }.subscribe()
}

/**
 * Returns resources with a font scale of 1. For a scale of 1.3, scaledDensity is set to density,
 * so sp and dp size alike, and a configuration context built with fontScale 1 supplies the
 * resources. At scale 1 the old resources come back as they are.
 */
fun Context.generateAvoidFontScaleResources(oldResources: Resources): Resources {
    val configuration = oldResources.configuration
    val fontScale = configuration.fontScale
    return if (fontScale != 1f) {
        val displayMetrics = oldResources.displayMetrics
        displayMetrics.scaledDensity = displayMetrics.density
        val newConfig = configuration.apply {
            configuration.fontScale = 1f
        }
        val newContext = createConfigurationContext(newConfig)
        newContext.resources
    } else {
        oldResources
    }
}

fun EditText.bindHintView(view: View) {
    beforeTextChangeEvents()
        .subscribe {
            // This is the text length after the change. For "abc" with one char replaced by two
            // (count 1, after 2) it is 3 - 1 + 2 = 4, so the hint view hides; deleting all three
            // chars gives 0 and shows it again.
            val shouldHide = it.text.length - it.count + it.after
            view.visibility = if (shouldHide > 0) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
}

/**
 * Round-trips the map through JSON so Gson fills T from keys that match its fields. The reified T
 * lets TypeToken keep T's generic arguments.
 */
inline fun <reified T> Map<String, *>.toDataClass(): T {
    val gson = Gson()
    val jsonStr = gson.toJson(this)
    return gson.fromJson<T>(jsonStr, object : TypeToken<T>() {}.type)
}

/**
 * Copies a value into another type through a JSON round trip; fields are carried over by matching
 * name.
 */
inline fun <I, reified O> I.convert(): O {
    val gson = Gson()
    val jsonStr = gson.toJson(this)
    return gson.fromJson<O>(jsonStr, object : TypeToken<O>() {}.type)
}

/**
 * Examples: "zh-TW" or "zh-Hant-HK" give zh-Hant-TW, and "zh-CN" or "zh-Hans" give zh-Hans-CN.
 * Anything else gives en-US, including a bare "zh", which lacks the "zh-" prefix.
 */
fun languageTAG(): String {
    val lower = Locale.getDefault().toLanguageTag().lowercase(Locale.ENGLISH)

    if (lower.startsWith("zh-")) {
        if (ZH_HANT.any { lower.contains(it) }) {
            return "zh-Hant-TW"
        }
    }
    if (lower.startsWith("zh-")) {
        if (ZH_HANS.any { lower.contains(it) }) {
            return "zh-Hans-CN"
        }
    }
    return "en-US"
}

fun <T> T.serializeToMapString(): Map<String, String> {
    val gson = Gson()
    val jsonStr = gson.toJson(this)
    return gson.fromJson<Map<String, String>>(jsonStr, object : TypeToken<Map<String, String>>() {}.type)
}

/**
 * Because the values are typed Any, Gson returns JSON numbers as Double, so a field holding 3
 * comes back as 3.0.
 */
fun <T> T.serializeToMap(): Map<String, Any> {
    val gson = Gson()
    val jsonStr = gson.toJson(this)
    return gson.fromJson<Map<String, Any>>(jsonStr, object : TypeToken<Map<String, Any>>() {}.type)
}

fun EditText.setEditorPasswordVisibility(
    clickView: View,
    viewVisibility: View,
    viewInvisibility: View
) {
    // Toggles on viewInvisibility's current state. While it is visible, a tap masks the text and
    // swaps the two views; otherwise the text is shown plainly. Taps within 500 ms of the last
    // handled one are ignored.
    clickView.throttleClicks(500) {
        if (viewInvisibility.visibility == View.VISIBLE) {
            viewVisibility.visibility = View.VISIBLE
            viewInvisibility.visibility = View.GONE

            transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            viewVisibility.visibility = View.GONE
            viewInvisibility.visibility = View.VISIBLE

            transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }
}

fun String.toUnicode(): String {
    if (this.all { it in '\u001F'..'\u007F' }) {
        return this
    }
    return this.map {
        StringBuilder().apply {
            append("\\u")
            val code = it.code
            val highCode = code.ushr(8)
            val lowCode = code and 0x00ff
            val hc = Integer.toHexString(highCode)
            if (hc.length == 1) {
                append('0')
            }
            append(hc)
            val lc = Integer.toHexString(lowCode)
            if (lc.length == 1) {
                append('0')
            }
            append(lc)
        }
    }.joinToString("")
}
