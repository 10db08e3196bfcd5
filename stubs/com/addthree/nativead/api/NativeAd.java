package com.addthree.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.addthree.core.api.ATAdInfo;
import com.addthree.nativead.unitgroup.api.CustomNativeAd;

/**
 * Stand-in for the ad network SDK's loaded native ad: renderAdView has the host's renderer make and
 * fill the ad's view inside the given ATNativeAdView; prepare reports the impression.
 */
public class NativeAd {
    private final CustomNativeAd customNativeAd;
    private final int width;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATNativeEventListener eventListener;

    NativeAd(String placementId, int width, int height) {
        this.customNativeAd = new CustomNativeAd(placementId, height);
        this.width = width;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        View adView = renderer.createView(view.getContext(), width);
        renderer.renderAdView(adView, customNativeAd);
        view.removeAllViews();
        view.addView(adView);
    }

    public void prepare(final ATNativeAdView view) {
        handler.post(() -> {
            if (eventListener != null) {
                eventListener.onAdImpressed(view, new ATAdInfo());
            }
        });
    }
}
