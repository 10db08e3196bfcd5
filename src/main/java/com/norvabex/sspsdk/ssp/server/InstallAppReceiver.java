/*
 * Receives package broadcasts and hands the package name, taken from the intent's data URI,
 * together with the broadcast action to a single settable callback.
 */
package com.norvabex.sspsdk.ssp.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用安装广播: hands the package name and action on to the callback DownloadManager sets.
 */
public class InstallAppReceiver extends BroadcastReceiver {

    public interface Callback {
        void onReceive(String packageName, String action);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a callback or a data URI the broadcast is dropped; for a package: URI
        // getSchemeSpecificPart gives the bare package name.
        if (callback == null || intent.getData() == null) {
            return;
        }
        callback.onReceive(intent.getData().getSchemeSpecificPart(), intent.getAction());
    }
}
