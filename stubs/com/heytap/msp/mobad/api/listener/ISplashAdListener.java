/*
 * Stand-in for the MobAd (heytap) ad SDK's splash listener.
 */
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdShow();

    void onAdFailed(int code, String msg);

    void onAdClick();

    void onAdDismissed();
}
