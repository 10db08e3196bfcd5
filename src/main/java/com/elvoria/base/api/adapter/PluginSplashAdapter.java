/*
 * Holds the channel's PluginSDKAdapter once init runs. A subclass supplies loadSplashAd and isWork
 * for its channel and reports the outcome of showSplash to the listener it is given.
 */
package com.elvoria.base.api.adapter;

import com.elvoria.base.api.callback.ChannelSplashEventListener;

/**
 * 渠道开屏适配器：showSplash 加载并展示，事件以适配器本身报给 ChannelSplashEventListener。
 */
public abstract class PluginSplashAdapter {

    private PluginSDKAdapter mSDKAdapter;

    protected void init(PluginSDKAdapter sdkAdapter) {
        mSDKAdapter = sdkAdapter;
    }

    public PluginSDKAdapter getSDKAdapter() {
        return mSDKAdapter;
    }

    /**
     * isWork 是 protected（子类这样覆写），框架经由这里查询渠道是否可用。
     */
    public boolean isAdapterWork() {
        return isWork();
    }

    /**
     * Protected, so code outside this package and its subclasses can only start loading through
     * showSplash.
     */
    protected abstract void loadSplashAd();

    protected abstract boolean isWork();

    public abstract void showSplash(String adid, String serverExtras, String localExtras, ChannelSplashEventListener listener);
}
