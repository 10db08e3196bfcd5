/*
 * Stand-in for the MobAd (heytap) ad SDK's splash ad. loadAndShow answers on the main thread: with an
 * activity and an id the splash is shown and then dismissed; otherwise it fails.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;

public class SplashAd {
    private final Activity activity;
    private final String adid;
    private final ISplashAdListener listener;

    public SplashAd(Activity activity, String adid, ISplashAdListener listener) {
        this.activity = activity;
        this.adid = adid;
        this.listener = listener;
    }

    public void loadAndShow() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || TextUtils.isEmpty(adid)) {
                listener.onAdFailed(-1, activity == null ? "activity is null" : "adid is empty");
                return;
            }
            listener.onAdShow();
            listener.onAdDismissed();
        });
    }
}
