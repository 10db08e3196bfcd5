package com.ss.android.downloadlib.core;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the download library's GlobalInfo: the process-wide context and the install-guide config
 * (null when the host gave none), set by whoever starts the library.
 */
public class GlobalInfo {
    private static volatile Context context;
    private static volatile JSONObject installGuideConfig;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value == null ? null : value.getApplicationContext();
    }

    public static JSONObject getInstallGuideConfig() {
        return installGuideConfig;
    }

    public static void setInstallGuideConfig(JSONObject value) {
        installGuideConfig = value;
    }
}
