package com.addthree.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.addthree.core.api.ATAdInfo;
import com.addthree.core.api.AdError;

/**
 * Stand-in for the ad network SDK's reward video: load succeeds for any placement id (an empty one
 * fails); show plays the loaded ad through at once: play start, play end, reward, close. Callbacks
 * come on the main thread, as the SDK's do.
 */
public class ATRewardVideoAd {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private boolean loaded;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onRewardedVideoAdFailed(new AdError("3001", "placement id is empty"));
                return;
            }
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public void show(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        ATAdInfo info = new ATAdInfo();
        handler.post(() -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
