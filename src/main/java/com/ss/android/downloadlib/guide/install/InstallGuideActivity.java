package com.ss.android.downloadlib.guide.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.downloadlib.core.GlobalInfo;
import com.ss.android.socialbase.appdownloader.depend.InstallGuideCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hosts the install guide popup for one download; the popup answers the download's callback and
 * finishes this screen.
 */
public class InstallGuideActivity extends Activity {
    static final String EXTRA_DOWNLOAD_ID = "download_id";

    // A callback can't travel in an Intent, so it waits here under its download id.
    private static final Map<Integer, InstallGuideCallback> CALLBACKS = new ConcurrentHashMap<>();

    public static void show(final int downloadId, final InstallGuideCallback callback) {
        final Context context = GlobalInfo.getContext();
        if (callback != null) {
            CALLBACKS.put(downloadId, callback);
        }
        final Intent intent = new Intent(context, InstallGuideActivity.class);
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int downloadId = getIntent().getIntExtra(EXTRA_DOWNLOAD_ID, -1);
        new InstallGuidePopup(this, CALLBACKS.remove(downloadId)).show();
    }
}
