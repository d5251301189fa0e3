/*
 * Both get/put pairs end in the context-taking versions, and the short ones use FobApp's context.
 * The file name is static state, so a setFileName call moves every later read and write in the
 * process. Reading a key with a default of another type than the stored one makes
 * SharedPreferences throw ClassCastException.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordevio.core.FobApp;

/**
 * Typed get/put on one SharedPreferences file, chosen by the type of the value or the default.
 * Secondary processes switch to their own file with {@link #setFileName}.
 */
public class SharePreferenceUtils {

    private static String sFileName = "share_data";

    public static void setFileName(String name) {
        sFileName = name;
    }

    public static void put(String key, Object value) {
        put(FobApp.getContext(), key, value);
    }

    public static Object get(String key, Object defaultValue) {
        return get(FobApp.getContext(), key, defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sFileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, a Double for one, are stored as their toString() text; a null value
            // stores a null string, which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(sFileName, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Strings, null and any other type fall through to here, so get(key, 3.0) returns the
        // String "3.0" when the key is absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
