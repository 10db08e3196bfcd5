/*
 * Extends the chain node with mutable per-load state. ADConfig creates it in place of BaseAd for
 * native areas, which is what lets getNativeAdByAreaIdWithPriority cast the head of the chain.
 */
package com.elvoria.framework.bean;

import com.elvoria.base.api.adapter.PluginNativeAdapter;
import com.elvoria.base.api.agent.PluginNativeAgent;
import com.elvoria.common.constants.ADStatus;

/**
 * 原生广告域的广告源，另记下加载状态、请求它的渠道适配器和加载到的 agent。
 */
public class NativeAd extends BaseAd {

    /**
     * Starts as FREE before any load.
     */
    private ADStatus adStatus = ADStatus.FREE;
    private long loadTime;
    private PluginNativeAdapter pluginNativeAdapter;
    /**
     * Uses a wildcard type so that agents wrapping any underlying ad object type can be stored.
     */
    private PluginNativeAgent<?> pluginNativeAgent;

    public ADStatus getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(ADStatus adStatus) {
        this.adStatus = adStatus;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public PluginNativeAdapter getPluginNativeAdapter() {
        return pluginNativeAdapter;
    }

    public void setPluginNativeAdapter(PluginNativeAdapter pluginNativeAdapter) {
        this.pluginNativeAdapter = pluginNativeAdapter;
    }

    public PluginNativeAgent<?> getPluginNativeAgent() {
        return pluginNativeAgent;
    }

    public void setPluginNativeAgent(PluginNativeAgent<?> pluginNativeAgent) {
        this.pluginNativeAgent = pluginNativeAgent;
    }
}
