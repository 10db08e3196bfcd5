package com.addthree.nativead.api;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad network SDK's renderer contract: the host makes the ad's view and fills it
 * from the ad.
 */
public interface ATNativeAdRenderer<T> {
    View createView(Context context, int maxWidth);

    void renderAdView(View view, T ad);
}
