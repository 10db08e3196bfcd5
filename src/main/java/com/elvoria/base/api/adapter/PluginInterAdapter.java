/*
 * Base for a channel's interstitial loader. It keeps the channel's PluginSDKAdapter once init
 * attaches it, and each requestInterAd reports back through the listener with a loaded agent or a
 * failure.
 */
package com.elvoria.base.api.adapter;

import com.elvoria.base.api.callback.ChannelInterLoadAdListener;

/**
 * 渠道插屏适配器。第一个参数总是广告源id，结果通过 ChannelInterLoadAdListener 返回。
 */
public abstract class PluginInterAdapter {

    private PluginSDKAdapter mSDKAdapter;

    protected void init(PluginSDKAdapter sdkAdapter) {
        mSDKAdapter = sdkAdapter;
    }

    /**
     * Null until init has been called.
     */
    public PluginSDKAdapter getSDKAdapter() {
        return mSDKAdapter;
    }

    public abstract void requestInterAd(String adid, String waterfallId, String extras, ChannelInterLoadAdListener listener);

    public abstract boolean isWork();
}
