/*
 * Base for a channel's native-ad loader. Unlike the other loaders, requestNativeAd takes extInfo
 * before waterfallInfo. Success reaches the listener as an agent, and failure as this adapter with
 * a code and message.
 */
package com.elvoria.base.api.adapter;

import com.elvoria.base.api.callback.ChannelNativeLoadListener;

/**
 * 渠道原生适配器。第一个参数总是广告源id，结果通过 ChannelNativeLoadListener 返回。
 */
public abstract class PluginNativeAdapter {

    private PluginSDKAdapter mSDKAdapter;

    protected void init(PluginSDKAdapter sdkAdapter) {
        mSDKAdapter = sdkAdapter;
    }

    public PluginSDKAdapter getSDKAdapter() {
        return mSDKAdapter;
    }

    public abstract void requestNativeAd(String adid, String extInfo, String waterfallInfo, ChannelNativeLoadListener listener);

    public abstract boolean isWork();
}
