package com.addthree.nativead.api;

import com.addthree.core.api.AdError;

/**
 * Stand-in for the ad network SDK's native load listener.
 */
public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
