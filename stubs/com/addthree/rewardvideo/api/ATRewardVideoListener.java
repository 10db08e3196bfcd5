/*
 * ATRewardVideoAd in these stubs never calls play failed or clicked.
 */
package com.addthree.rewardvideo.api;

import com.addthree.core.api.ATAdInfo;
import com.addthree.core.api.AdError;

/**
 * Stand-in for the ad network SDK's reward video listener.
 */
public interface ATRewardVideoListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(AdError adError);

    void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo);

    void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo);

    void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo);

    void onRewardedVideoAdClosed(ATAdInfo atAdInfo);

    void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo);

    void onReward(ATAdInfo atAdInfo);
}
