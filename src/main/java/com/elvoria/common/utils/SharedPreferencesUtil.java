/*
 * Static wrappers that open the named preferences file in MODE_PRIVATE on every call and read or
 * write one typed key. Writes use apply, which updates the in-memory copy at once and saves it to
 * disk in the background, so a read right after a put sees the new value.
 */
package com.elvoria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 读写，每个调用都给出文件名和键
 */
public class SharedPreferencesUtil {

    private static SharedPreferences sp(Context context, String spFileName) {
        return context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String spFileName, String key, int defValue) {
        // Reading a key that was written with a different type, such as a long read through
        // getInt, throws ClassCastException.
        return sp(context, spFileName).getInt(key, defValue);
    }

    public static void putInt(Context context, String spFileName, String key, int value) {
        sp(context, spFileName).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String spFileName, String key, long defValue) {
        return sp(context, spFileName).getLong(key, defValue);
    }

    public static void putLong(Context context, String spFileName, String key, long value) {
        sp(context, spFileName).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String spFileName, String key, String defValue) {
        return sp(context, spFileName).getString(key, defValue);
    }

    public static void putString(Context context, String spFileName, String key, String value) {
        sp(context, spFileName).edit().putString(key, value).apply();
    }

    public static Map<String, ?> getAll(Context context, String spFileName) {
        // Returns the file's stored entries keyed by name, each value in the type it was stored
        // with.
        return sp(context, spFileName).getAll();
    }
}
