package com.addthree.core.api;

import android.content.Context;

/**
 * Stand-in for the ad network SDK's entry point: init and the settings take what they are given,
 * and nothing is sent anywhere.
 */
public class ATSDK {
    public static String getSDKVersionName() {
        return "standin-1.0";
    }

    public static void init(Context ctx, String id, String key) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void setChannel(String value) {
    }
}
