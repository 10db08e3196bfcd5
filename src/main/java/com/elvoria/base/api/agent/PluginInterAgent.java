/*
 * Wraps a loaded channel interstitial with its ad source id, waterfall id and channel, all set
 * after construction. show comes in two overloads, one with an Activity and one without. isReady
 * is the subclass's own readiness check.
 */
package com.elvoria.base.api.agent;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.callback.ChannelInterEventListener;

/**
 * 已加载的插屏广告。mAgent 是渠道侧的广告对象，展示事件报给 mChannelInterEventListener（展示前由框架设置）。
 */
public abstract class PluginInterAgent<T> {

    protected T mAgent;
    /**
     * A public field with no setter. The framework assigns it directly, and it stays null until
     * then.
     */
    public ChannelInterEventListener mChannelInterEventListener;
    private String mAdid;
    private String mWaterfallId;
    private JCChannel mJCChannel;

    public PluginInterAgent(T agent) {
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

    public abstract void show();

    public abstract void show(Activity activity);

    public abstract boolean isReady();
}
