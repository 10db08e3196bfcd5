/*
 * Lets callers start the ad framework and get ad objects by ad slot id. init reports back through
 * JCInitListener, and each create call builds one ad object of its format for the given Context.
 */
package com.elvoria.router.service;

import android.content.Context;

import com.elvoria.gameadapter.api.JCBanner;
import com.elvoria.gameadapter.api.JCInter;
import com.elvoria.gameadapter.api.JCNativeAd;
import com.elvoria.gameadapter.api.JCRewardVideo;
import com.elvoria.gameadapter.api.JCSplash;
import com.elvoria.gameadapter.listener.JCInitListener;
import com.elvoria.gameadapter.listener.JCNativeListener;

/**
 * 广告框架服务：初始化，并按广告位创建各类广告对象
 */
public interface ADService {
    void init(JCInitListener listener);

    JCInter createInterAd(Context context, String areaId);

    JCRewardVideo createRewardVideoAd(Context context, String areaId);

    JCBanner createBannerAd(Context context, String areaId);

    JCSplash createSplashAd(Context context, String areaId);

    /**
     * Only the native factory takes a listener at creation time.
     */
    JCNativeAd createNativeAd(Context context, String areaId, JCNativeListener listener);
}
