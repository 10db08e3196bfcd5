/*
 * Stand-in for the MobAd (heytap) ad SDK's MobAdManager. init answers on the main thread: success
 * when an app id is given, failure otherwise. Nothing is sent anywhere.
 */
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final String appId, InitParams params, final IInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onFailed("appId is empty");
            } else {
                listener.onSuccess();
            }
        });
    }
}
