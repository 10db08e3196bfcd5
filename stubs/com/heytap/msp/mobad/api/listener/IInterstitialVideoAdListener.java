/*
 * Stand-in for the MobAd (heytap) ad SDK's interstitial video listener.
 */
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialVideoAdListener {
    void onVideoPlayComplete();

    void onAdReady();

    void onAdClose();

    void onAdShow();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick();
}
