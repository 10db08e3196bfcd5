/*
 * Stand-in for the MobAd (heytap) ad SDK's reward video listener, with the events the reward video
 * adapter passes on: ready or failed, show, click, play complete, reward, close.
 */
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdReady();

    void onAdFailed(int code, String msg);

    void onAdShow();

    void onAdClick();

    void onVideoPlayComplete();

    void onReward();

    void onAdClose();
}
