/*
 * Declares four ad loads, each taking a QyAdSlot and a listener whose load callback delivers the
 * ready ad: a RollAd, an IQyBanner, the splash View or an IQyRewardVideoAd. Only the splash
 * listener also receives show, click, skip and time-over events.
 */
package com.norvabex.sspsdk;

import android.view.View;

import com.norvabex.sspsdk.ssp.banner.RollAd;
import com.norvabex.sspsdk.ssp.callback.AdCallback;

/**
 * 广告加载接口，由 NativeAdLoader 实现。每个监听的 onError 来自 AdCallback。
 */
public interface IQYNative {

    void loadRollAd(QyAdSlot slot, RollAdListener listener);

    void loadBannerAd(QyAdSlot slot, BannerAdListener listener);

    void loadSplashAd(QyAdSlot slot, SplashAdListener listener);

    void loadRewardVideoAd(QyAdSlot slot, RewardVideoAdListener listener);

    interface RollAdListener extends AdCallback {
        void onRollAdLoad(RollAd rollAd);
    }

    interface BannerAdListener extends AdCallback {
        void onBannerAdLoad(IQyBanner banner);
    }

    /**
     * 开屏回调，都在主线程
     */
    interface SplashAdListener extends AdCallback {
        /**
         * @param splashView 开屏视图，由接入方加入界面
         */
        void onSplashAdLoad(View splashView);

        /** 创意就绪，开始倒计时 */
        void onAdShow();

        void onAdClick();

        void onAdSkip();

        /** 倒计时结束 */
        void onAdTimeOver();
    }

    /**
     * Playback events for the loaded ad go to the listener set through its
     * setRewardVideoAdInteractionListener.
     */
    interface RewardVideoAdListener extends AdCallback {
        void onRewardVideoAdLoad(IQyRewardVideoAd rewardVideoAd);
    }
}
