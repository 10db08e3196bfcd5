package com.norvabex.sspsdk.util;

import android.content.Context;

/**
 * Holds the application context for the whole SDK. NativeAdLoader sets it from the context its
 * caller hands in; every store, device and download lookup reads it.
 */
public class ContextHolder {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        ContextHolder.context = app != null ? app : context;
    }
}
