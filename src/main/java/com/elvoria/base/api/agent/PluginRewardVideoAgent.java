/*
 * Wraps a loaded channel rewarded video with its ad source id, waterfall id and channel, all
 * assigned by setters after construction. A subclass implements readiness and both show overloads,
 * and reports playback, click, close and reward events to the listener field.
 */
package com.elvoria.base.api.agent;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.callback.ChannelRewardVideoEventListener;

/**
 * 已加载的激励视频。mAgent 是渠道侧的广告对象，播放事件报给 mChannelRewardVideoEventListener（展示前由框架设置）。
 */
public abstract class PluginRewardVideoAgent<T> {

    protected T mAgent;
    /**
     * Public and assigned directly, with no setter. It stays null until the framework sets it.
     */
    public ChannelRewardVideoEventListener mChannelRewardVideoEventListener;
    private String mAdid;
    private String mWaterfallId;
    private JCChannel mJCChannel;

    public PluginRewardVideoAgent(T agent) {
        mAgent = agent;
    }

    public String getAdid() {
        return mAdid;
    }

    public void setAdid(String adid) {
        mAdid = adid;
    }

    public void setWaterfallId(String waterfallId) {
        mWaterfallId = waterfallId;
    }

    public JCChannel getJCChannel() {
        return mJCChannel;
    }

    public void setJCChannel(JCChannel channel) {
        mJCChannel = channel;
    }

    public abstract boolean isReady();

    public abstract void show(Activity activity);

    public abstract void show();
}
