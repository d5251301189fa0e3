package com.github.kr328.clash.service.util

import android.os.Build

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Serialises to JSON and parses back as O, so fields match by name and fields O lacks are dropped.
 */
inline fun <I, reified O> I.convert(): O {
    val gson = Gson()
    return gson.fromJson<O>(gson.toJson(this), object : TypeToken<O>() {}.type)
}

val ZH_HANT = arrayOf("tw", "hk", "mo", "hant", "cht")
val ZH_HANS = arrayOf("cn", "hans", "chs", "sg")

/**
 * Tags are compared lowercased and by substring. zh-tw gives zh-Hant-TW, zh-cn gives zh-Hans-CN,
 * and plain zh with no dash gives en-US. Before Lollipop the tag is empty, so the result is always
 * en-US.
 */
fun languageTAG(): String {
    val lang = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Locale.getDefault().toLanguageTag().toLowerCase(Locale.ENGLISH)
    } else {
        ""
    }

    // Hant is checked first, so a tag that holds both a Hant and a Hans marker resolves to
    // zh-Hant-TW.
    if (lang.startsWith("zh-")
        && ZH_HANT.any { lang.contains(it) }
    )
        return "zh-Hant-TW"
    if (lang.startsWith("zh-")
        && ZH_HANS.any { lang.contains(it) }
    )
        return "zh-Hans-CN"
    return "en-US"
}

/**
 * Starts a watcher in scope that waits for this job to end and runs handler only if the job
 * isCancelled. That includes a job that failed with an exception; a normal completion runs
 * nothing.
 */
fun Job.runOnCanceled(
    context: CoroutineContext = EmptyCoroutineContext,
    scope: CoroutineScope,
    handler: suspend (Job) -> Unit
) {
    val job = this
    scope.launch(context) {
        job.join()
        if (job.isCancelled) {
            handler.invoke(job)
        }
    }
}

/**
 * Gson parses untyped JSON numbers as Double, so an Int field comes back as, for example, 3.0.
 */
inline fun <reified T> T.serializeToMap(): Map<String, Any>{
    val gson = Gson()
    return gson.fromJson(gson.toJson(this), object : TypeToken<Map<String, Any>>() {}.type)
}

/**
 * Each value must be a JSON primitive; a nested object or array fails to parse into String.
 */
inline fun <reified T> T.serializeToMapString(): Map<String, String>{
    val gson = Gson()
    return gson.fromJson(gson.toJson(this), object : TypeToken<Map<String, String>>() {}.type)
}

inline fun <reified T> Map<String, Any>.toDataClass(): T {
    val gson = Gson()
    return gson.fromJson(gson.toJson(this), object : TypeToken<T>() {}.type)
}

fun String.toUnicode(): String {
    // ASCII
    if (all { it.code in 31..127 }) {
        return this
    }

    return buildString {
        for (ch in this@toUnicode) {
            append("\\u")
            // Each byte of the char is padded to two digits, so 0x4E2D gives 4e2d.
            val hex = (ch.code ushr 8).toString(16)
            if (hex.length == 1) {
                append('0')
            }
            append(hex)
            val hex2 = (ch.code and 0xff).toString(16)
            if (hex2.length == 1) {
                append('0')
            }
            append(hex2)
        }
    }
}
