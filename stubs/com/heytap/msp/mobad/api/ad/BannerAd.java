/*
 * Stand-in for the MobAd (heytap) ad SDK's BannerAd. loadAd answers on the main thread: a plain
 * coloured view with the ad id once an activity and an id are given. The view reports onAdShow when
 * it is first attached to a window and onAdClick when tapped.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd {
    private final Activity activity;
    private final String adid;
    private IBannerAdListener listener;
    private View adView;
    private boolean shown;

    public BannerAd(Activity activity, String adid) {
        this.activity = activity;
        this.adid = adid;
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || TextUtils.isEmpty(adid)) {
                listener.onAdFailed(-1, activity == null ? "activity is null" : "adid is empty");
                return;
            }
            TextView view = new TextView(activity);
            view.setText("AD " + adid);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> listener.onAdClick());
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!shown) {
                        shown = true;
                        listener.onAdShow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            adView = view;
            listener.onAdReady();
        });
    }

    public View getAdView() {
        return adView;
    }
}
