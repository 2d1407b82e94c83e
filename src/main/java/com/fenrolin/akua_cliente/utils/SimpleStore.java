/*
 * Wraps one private SharedPreferences file named "preferencias" behind static getters and setters,
 * one pair per type. Each setter opens an editor and commits a single key at once.
 */
package com.fenrolin.akua_cliente.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store over the app's SharedPreferences. Numbers not stored yet read as 0.
 */
public class SimpleStore {

    private static SharedPreferences prefs(Context context) {
        // Looked up on every call; Android caches the loaded preferences per process, so repeated
        // lookups return the same instance.
        return context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        prefs(context).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        // Reading a key that was stored under another type throws ClassCastException, so each key
        // must keep one type.
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static float getFloat(Context context, String key) {
        return prefs(context).getFloat(key, 0);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Strings and booleans take the caller's default instead of a fixed one.
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
