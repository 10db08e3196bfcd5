/*
 * Wraps a channel splash object of type T. The id and channel are stored through setmAdid and
 * setmJCChannel, and a subclass implements isReady and show, which takes an Activity and the local
 * extras string.
 */
package com.elvoria.base.api.agent;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;

/**
 * 渠道侧的开屏广告对象。
 */
public abstract class PluginSplashAgent<T> {

    protected T mAgent;
    private String mAdid;
    private JCChannel mJCChannel;

    public PluginSplashAgent(T agent) {
        mAgent = agent;
    }

    public void setmAdid(String adid) {
        mAdid = adid;
    }

    public void setmJCChannel(JCChannel channel) {
        mJCChannel = channel;
    }

    public abstract void show(Activity activity, String localExtras);

    public abstract boolean isReady();
}
