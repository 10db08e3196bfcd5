/*
 * Base for a channel's banner loader. init attaches the channel's PluginSDKAdapter, then
 * requestBannerAd starts a load. The listener receives either a loaded agent, or this adapter with
 * a code and message.
 */
package com.elvoria.base.api.adapter;

import com.elvoria.base.api.callback.ChannelBannerLoadListener;

/**
 * 渠道Banner适配器。第一个参数总是广告源id，结果通过 ChannelBannerLoadListener 返回。
 */
public abstract class PluginBannerAdapter {

    private PluginSDKAdapter mSDKAdapter;

    protected void init(PluginSDKAdapter sdkAdapter) {
        mSDKAdapter = sdkAdapter;
    }

    /**
     * Returns null until init has run. init is protected, so only subclasses and this package can
     * call it.
     */
    public PluginSDKAdapter getSDKAdapter() {
        return mSDKAdapter;
    }

    public abstract void requestBannerAd(String adid, String waterfallId, String extras, ChannelBannerLoadListener listener);

    public abstract boolean isWork();
}
