/*
 * Gson helpers reshape values by writing them to JSON and reading the result back as another type,
 * a map or a data class, with a fresh Gson for each call. A locale helper maps the device language
 * tag to one of three fixed tags. A string helper escapes non-ASCII text.
 */
package com.dralarex.shadowsocks.utils

import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

val ZH_HANT = arrayOf("tw", "hk", "mo", "hant", "cht") // 台湾,香港,澳门,繁体
val ZH_HANS = arrayOf("cn", "hans", "chs", "sg") // 中国,新加坡,简体

inline fun <reified I, reified O> I.convert(): O {
    return Gson().let { gson ->
        gson.fromJson(gson.toJson(this), object : TypeToken<O>() {}.type)
    }
}

inline fun <reified T : Any> T.serializeToMap(): Map<String, Any> {
    return Gson().let { gson ->
        gson.fromJson(gson.toJson(this), object : TypeToken<Map<String, Any>>() {}.type)
    }
}

inline fun <reified T : Any> T.serializeToMapString(): Map<String, String> {
    return Gson().let { gson ->
        gson.fromJson(gson.toJson(this), object : TypeToken<Map<String, String>>() {}.type)
    }
}

inline fun <reified T : Any> Map<String, Any>.toDataClass(): T {
    return Gson().let { gson ->
        gson.fromJson(gson.toJson(this), object : TypeToken<T>() {}.type)
    }
}

fun languageTAG(): String {
    val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Locale.getDefault().toLanguageTag().toLowerCase(Locale.ENGLISH)
    } else {
        ""
    }

    // Traditional markers are tested first, so zh-hant-sg gives zh-Hant-TW. Tags without the zh-
    // prefix, and the empty string used below Lollipop, give en-US.
    if (locale.startsWith("zh-")) {
        for (s in ZH_HANT) {
            if (locale.contains(s))
                return "zh-Hant-TW"
        }
    }

    if (locale.startsWith("zh-")) {
        for (s in ZH_HANS) {
            if (locale.contains(s))
                return "zh-Hans-CN"
        }
    }

    return "en-US"
}

/**
 * 字符串转 unicode 转义字符串
 */
fun String.toUnicode(): String {
    if (length == 0) return this
    if (all { it in '\u001f' until '\u0080' }) return this
    return StringBuilder().also {
        for (index in 0 until length) {
            it.append("\\u")
            val str = get(index).code.ushr(8).toString(16)
            if (str.length == 1) it.append('0')
            it.append(str)
            val str2 = get(index).code.and(255).toString(16)
            if (str2.length == 1) it.append('0')
            it.append(str2)
        }
    }.toString()
}
