/*
 * Entry point of the ad module: init queues the caller's listener with PluginAdapterManager and
 * passes the current top Activity from SDKContext to ADContext.initSDK, while each create method
 * builds a new ad object for an area id.
 */
package com.elvoria.framework;

import android.content.Context;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.core.plugin.PluginAdapterManager;
import com.elvoria.framework.impl.JCBannerImpl;
import com.elvoria.framework.impl.JCInterImpl;
import com.elvoria.framework.impl.JCNativeAdImpl;
import com.elvoria.framework.impl.JCRewardVideoImpl;
import com.elvoria.framework.impl.JCSplashImpl;
import com.elvoria.gameadapter.api.JCBanner;
import com.elvoria.gameadapter.api.JCInter;
import com.elvoria.gameadapter.api.JCNativeAd;
import com.elvoria.gameadapter.api.JCRewardVideo;
import com.elvoria.gameadapter.api.JCSplash;
import com.elvoria.gameadapter.listener.JCInitListener;
import com.elvoria.gameadapter.listener.JCNativeListener;
import com.elvoria.router.service.ADService;

/**
 * 广告模块的服务（JCRouter 按类名找到它）。init 请求广告配置、启动渠道SDK，结果回复给 JCInitListener。
 */
public class ADServiceImpl implements ADService {

    @Override
    public void init(JCInitListener listener) {
        // A null listener is skipped, but initialization still runs. Registering first puts the
        // listener in place before initSDK starts.
        if (listener != null) {
            PluginAdapterManager.addInitListener(listener);
        }
        ADContext.getInstance().initSDK(SDKContext.getInstance().getTaskTopActivity());
    }

    @Override
    public JCInter createInterAd(Context context, String areaId) {
        // Every create call returns a fresh instance; nothing is cached per area id here.
        return new JCInterImpl(context, areaId);
    }

    @Override
    public JCRewardVideo createRewardVideoAd(Context context, String areaId) {
        return new JCRewardVideoImpl(context, areaId);
    }

    @Override
    public JCBanner createBannerAd(Context context, String areaId) {
        return new JCBannerImpl(context, areaId);
    }

    @Override
    public JCSplash createSplashAd(Context context, String areaId) {
        return new JCSplashImpl(context, areaId);
    }

    @Override
    public JCNativeAd createNativeAd(Context context, String areaId, JCNativeListener listener) {
        // Native ads are the only type that takes its listener at creation.
        return new JCNativeAdImpl(context, areaId, listener);
    }
}
