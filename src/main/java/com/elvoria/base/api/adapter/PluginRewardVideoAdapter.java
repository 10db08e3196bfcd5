/*
 * Base for a channel's rewarded-video loader. init links it to the channel's PluginSDKAdapter and
 * requestVideo starts a load. The listener later receives a PluginRewardVideoAgent, or this
 * adapter with a failure code and message.
 */
package com.elvoria.base.api.adapter;

import com.elvoria.base.api.callback.ChannelRewardVideoLoadListener;

/**
 * 渠道激励视频适配器。第一个参数总是广告源id，结果通过 ChannelRewardVideoLoadListener 返回。
 */
public abstract class PluginRewardVideoAdapter {

    private PluginSDKAdapter mSDKAdapter;

    protected void init(PluginSDKAdapter sdkAdapter) {
        mSDKAdapter = sdkAdapter;
    }

    public PluginSDKAdapter getSDKAdapter() {
        return mSDKAdapter;
    }

    public abstract void requestVideo(String adid, String waterfallId, String extras, ChannelRewardVideoLoadListener listener);

    public abstract boolean isWork();
}
