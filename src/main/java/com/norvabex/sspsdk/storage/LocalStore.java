package com.norvabex.sspsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The SDK's persistent key/value strings (server urls, timeouts, splash cache, device ids). The
 * callers reach the one store as from/get/put and as getInstance/getString/putString. A missing key
 * reads as "".
 */
public class LocalStore {
    private final SharedPreferences preferences;

    private LocalStore(Context context) {
        preferences = context.getSharedPreferences("ssp_local_store", Context.MODE_PRIVATE);
    }

    /**
     * The framework keeps one SharedPreferences per name, so every instance reads the same data.
     */
    public static LocalStore getInstance(Context context) {
        return new LocalStore(context);
    }

    public static LocalStore from(Context context) {
        return getInstance(context);
    }

    public String get(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key) {
        return get(key);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putAll(Map<String, String> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
