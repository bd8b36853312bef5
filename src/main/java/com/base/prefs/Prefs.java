/*
 * Thin static wrappers over Android SharedPreferences. Every method opens the private preferences
 * file called name through getPrefs, then reads or writes one key in it, and this class keeps no
 * state of its own. Writes go through an editor and end in commit(), which stores before it
 * returns, so a read right after a put sees the new value.
 */
package com.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in the shared preferences file of the given name.
 */
public final class Prefs {

    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return getPrefs(context, name).getString(key, defaultValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        // commit() blocks the calling thread until the write is done, and its boolean result is
        // dropped here and in the other setters.
        getPrefs(context, name).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return getPrefs(context, name).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        getPrefs(context, name).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return getPrefs(context, name).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        getPrefs(context, name).edit().putInt(key, value).commit();
    }

    /**
     * An unset value reads as 0.
     */
    public static long getLong(Context context, String name, String key) {
        return getPrefs(context, name).getLong(key, 0);
    }

    public static void putLong(Context context, String name, String key, long value) {
        getPrefs(context, name).edit().putLong(key, value).commit();
    }

    public static void remove(Context context, String name, String key) {
        getPrefs(context, name).edit().remove(key).commit();
    }
}
