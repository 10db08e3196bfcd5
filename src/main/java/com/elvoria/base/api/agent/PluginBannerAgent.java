/*
 * Wraps a loaded channel banner object of type T together with the ad source id and channel it
 * came from. A subclass places and controls the view through show, visible, gone and destroy.
 */
package com.elvoria.base.api.agent;

import android.app.Activity;
import android.view.View;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.callback.ChannelBannerEventListener;

/**
 * 已加载的Banner。show 按 info JSON（width、height、location、topmargin）把视图加到 Activity，
 * 展示事件报给 mChannelBannerEventListener（展示前由框架设置）。
 */
public abstract class PluginBannerAgent<T> {

    /**
     * Set once by the constructor. Subclasses reach the channel's banner object through it.
     */
    protected T mAgent;
    public ChannelBannerEventListener mChannelBannerEventListener;
    /**
     * Null until setAdid is called after construction; the same holds for mJCChannel and
     * setJCChannel.
     */
    private String mAdid;
    private JCChannel mJCChannel;

    public PluginBannerAgent(T agent) {
        mAgent = agent;
    }

    public String getAdid() {
        return mAdid;
    }

    public void setAdid(String adid) {
        mAdid = adid;
    }

    public JCChannel getJCChannel() {
        return mJCChannel;
    }

    public void setJCChannel(JCChannel channel) {
        mJCChannel = channel;
    }

    public abstract boolean isReady();

    /**
     * json carries the layout fields listed on the class.
     */
    public abstract void show(Activity activity, String json);

    public abstract View getBannerView();

    public abstract void visible();

    public abstract void gone();

    public abstract void destroy();
}
