/*
 * Stand-in for the MobAd (heytap) ad SDK's RewardVideoAd. Answers on the main thread: loadAd
 * succeeds with an id; showAd plays the loaded video through show, play complete, reward and close.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd {
    private final String adid;
    private final IRewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    public RewardVideoAd(Context context, String adid, IRewardVideoAdListener listener) {
        this.adid = adid;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adid)) {
                listener.onAdFailed(-1, "adid is empty");
                return;
            }
            ready = true;
            listener.onAdReady();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        handler.post(() -> {
            listener.onAdShow();
            listener.onVideoPlayComplete();
            listener.onReward();
            listener.onAdClose();
        });
    }
}
