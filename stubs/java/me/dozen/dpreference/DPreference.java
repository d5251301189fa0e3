/*
 * Stand-in for DPreference (me.dozen.dpreference, served only from JitPack): typed preferences of
 * one named file, kept here in the process's SharedPreferences.
 */
package me.dozen.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class DPreference {
    private final SharedPreferences prefs;

    public DPreference(Context context, String name) {
        // Reads and writes go straight to this process's SharedPreferences, so other processes of
        // the app may see old values. DPreference shares them across processes through a
        // ContentProvider.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getPrefString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setPrefString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getPrefInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void setPrefInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getPrefLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void setPrefLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
