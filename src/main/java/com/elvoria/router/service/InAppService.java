/*
 * Game-facing ad calls for the slots named in the in-app strategy. Interstitial and reward video
 * each pair a ready check, a listener setter and a show call. The banner can be loaded, fetched as
 * a View, shown, and switched between visible and gone. Native ads take a pixel size on load and a
 * position on show. Two calls switch splash showing on or off.
 */
package com.elvoria.router.service;

import android.view.View;

import com.elvoria.gameadapter.listener.JCBannerListener;
import com.elvoria.gameadapter.listener.JCInterstitialListener;
import com.elvoria.gameadapter.listener.JCNativeListener;
import com.elvoria.gameadapter.listener.JCRewardVideoListener;

/**
 * 应用内广告服务：插屏、激励视频、Banner、开屏、原生，按策略里的广告位展示
 */
public interface InAppService {
    boolean isInterReady();

    void setInterListener(JCInterstitialListener listener);

    void showInter();

    boolean isRewardVideoReady();

    void setRewardVideoListener(JCRewardVideoListener listener);

    void showRewardVideo();

    void loadBanner();

    void setBannerListener(JCBannerListener listener);

    View getBannerView();

    void showBanner();

    void visibleBanner();

    void goneBanner();

    void showSplash();

    void loadNativeAd(int pxWidth, int pxHeight, JCNativeListener listener);

    void renderNative();

    void destroyNative();

    void showNative(int x, int y);

    String getInAppStrategy();

    void allowToShowSplash();

    void notAllowToShowSplash();
}
