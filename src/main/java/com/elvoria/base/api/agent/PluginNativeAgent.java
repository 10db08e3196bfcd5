/*
 * Base for a loaded native ad. The channel object is not passed to a constructor; it arrives later
 * through setAgent. Rendering has three entry points: into a ViewGroup, as a banner in an Activity
 * with a container string, or with no target. onResume, onPause, visible, gone and destroy let the
 * host drive lifecycle and visibility.
 */
package com.elvoria.base.api.agent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.callback.ChannelNativeEventListener;

/**
 * 已加载的原生广告。mAgent 由渠道适配器在加载成功后设置，渲染和展示事件报给 mChannelNativeEventListener。
 */
public abstract class PluginNativeAgent<T> {

    /**
     * Null until setAgent is called. setAgent can be called again to replace the wrapped object.
     */
    protected T mAgent;
    /**
     * Unlike the listener fields of the other agents, this one is protected, so it is set through
     * setChannelNativeEventListener.
     */
    protected ChannelNativeEventListener mChannelNativeEventListener;
    private String mAdid;
    private String mWaterfallId;
    private JCChannel mJCChannel;

    public void setAgent(T agent) {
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

    public void setChannelNativeEventListener(ChannelNativeEventListener listener) {
        mChannelNativeEventListener = listener;
    }

    /**
     * 在本进程里画出的广告视图；渲染在别处（如远程进程）进行的渠道没有，返回 null。
     */
    public View getNativeRenderView() {
        return null;
    }

    public abstract void renderExpress(ViewGroup viewGroup);

    public abstract void renderNativeBanner(Activity activity, String container);

    public abstract void render();

    public abstract boolean isReady();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void destroy();

    public abstract void visible();

    public abstract void gone();
}
