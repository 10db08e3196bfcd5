package com.addthree.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.addthree.core.api.ATAdInfo;
import com.addthree.core.api.AdError;

/**
 * Stand-in for the ad network SDK's interstitial: load succeeds for any placement id (an empty one
 * fails); show plays the loaded ad through at once: show, video start, video end, close. Callbacks
 * come on the main thread, as the SDK's do.
 */
public class ATInterstitial {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATInterstitialListener listener;
    private boolean loaded;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onInterstitialAdLoadFail(new AdError("3001", "placement id is empty"));
                return;
            }
            loaded = true;
            listener.onInterstitialAdLoaded();
        });
    }

    public void show(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        ATAdInfo info = new ATAdInfo();
        handler.post(() -> {
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdVideoStart(info);
            listener.onInterstitialAdVideoEnd(info);
            listener.onInterstitialAdClose(info);
        });
    }
}
