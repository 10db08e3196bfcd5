/*
 * Stand-in for the MobAd (heytap) ad SDK's InterstitialVideoAd. Answers on the main thread: loadAd
 * succeeds with an id; showAd plays the loaded ad through show, play complete and close.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd {
    private final String adid;
    private final IInterstitialVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public InterstitialVideoAd(Activity activity, String adid, IInterstitialVideoAdListener listener) {
        this.adid = adid;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(adid)) {
                listener.onAdFailed(-1, "adid is empty");
                return;
            }
            loaded = true;
            listener.onAdReady();
        });
    }

    public void showAd() {
        handler.post(() -> {
            if (!loaded) {
                listener.onAdFailed("ad is not loaded");
                return;
            }
            loaded = false;
            listener.onAdShow();
            listener.onVideoPlayComplete();
            listener.onAdClose();
        });
    }
}
