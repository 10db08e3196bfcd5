package com.addthree.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.addthree.core.api.ATAdInfo;
import com.addthree.core.api.AdError;

/**
 * Stand-in for the ad network SDK's splash ad: load succeeds for any placement id (an empty one
 * fails); show puts a plain creative into the container it is given, then reports show and
 * dismiss. Callbacks come on the main thread, as the SDK's do.
 */
public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onNoAdError(new AdError("3001", "placement id is empty"));
                return;
            }
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (!loaded) {
            return;
        }
        loaded = false;
        View creative = new View(activity);
        creative.setBackgroundColor(Color.parseColor("#FF3F51B5"));
        container.removeAllViews();
        container.addView(creative, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ATAdInfo info = new ATAdInfo();
        handler.post(() -> {
            listener.onAdShow(info);
            listener.onAdDismiss(info);
        });
    }
}
