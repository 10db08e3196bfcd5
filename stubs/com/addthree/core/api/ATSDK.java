package com.addthree.core.api;

import android.content.Context;

/**
 * Stand-in for the ad network SDK's entry point: init keeps the app id, key and context it is given,
 * the settings are kept as they are set, and nothing is sent anywhere.
 */
public class ATSDK {
    private static Context context;
    private static String appId;
    private static String appKey;
    private static boolean networkLogDebug;
    private static String channel;

    public static String getSDKVersionName() {
        return "standin-1.0";
    }

    public static void init(Context ctx, String id, String key) {
        context = ctx == null ? null : ctx.getApplicationContext();
        appId = id;
        appKey = key;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void setChannel(String value) {
        channel = value;
    }
}
