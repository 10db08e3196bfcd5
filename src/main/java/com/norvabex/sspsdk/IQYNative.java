package com.norvabex.sspsdk;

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

    interface SplashAdListener extends AdCallback {
    }

    interface RewardVideoAdListener extends AdCallback {
        void onRewardVideoAdLoad(IQyRewardVideoAd rewardVideoAd);
    }
}
