/*
 * The facade constructors call this to obtain the object that does the real work for an area id.
 * The native, splash and banner methods construct a new manager on every call. The inter and
 * reward-video methods instead return what ADProducerManager gives for the area, so that object's
 * lifetime is governed there and not by the caller.
 */
package com.elvoria.framework.factory;

import com.elvoria.framework.core.ADProducerManager;
import com.elvoria.framework.core.plugin.AbstractNativePluginAdapter;
import com.elvoria.framework.core.plugin.AbstractSplashPluginAdapter;
import com.elvoria.framework.core.plugin.PluginBannerAdapterManager;
import com.elvoria.framework.core.plugin.PluginInterAdapterManager;
import com.elvoria.framework.core.plugin.PluginNativeAdapterManager;
import com.elvoria.framework.core.plugin.PluginRewardVideoAdapterManager;
import com.elvoria.framework.core.plugin.PluginSplashAdapterManager;
import com.elvoria.gameadapter.listener.JCNativeListener;

/**
 * 按广告域创建各类型的管理器。插屏和激励视频每个广告域只有一个（预加载的生产者），其余每次新建。
 */
public class PluginAdapterFactory {

    private PluginAdapterFactory() {
    }

    /**
     * Holder idiom: the JVM initialises InnerSingletonHolder once, on the first call, without
     * explicit locking.
     */
    public static PluginAdapterFactory getInstance() {
        return InnerSingletonHolder.instance;
    }

    public AbstractNativePluginAdapter createPluginNativeAdapterManager(String areaId, JCNativeListener listener) {
        return new PluginNativeAdapterManager(areaId, listener);
    }

    public AbstractSplashPluginAdapter createPluginSplashAdapterManager(String areaId) {
        return new PluginSplashAdapterManager(areaId);
    }

    public PluginInterAdapterManager createPluginInterAdapterManager(String areaId) {
        // Delegates rather than constructs, so ADProducerManager decides whether two calls for one
        // area share a manager and its listener.
        return ADProducerManager.getInterProducer(areaId);
    }

    public PluginRewardVideoAdapterManager createPluginRewardVideoAdapterManager(String areaId) {
        return ADProducerManager.getVideoProducer(areaId);
    }

    public PluginBannerAdapterManager createPluginBannerAdapterManager(String areaId) {
        return new PluginBannerAdapterManager(areaId);
    }

    private static class InnerSingletonHolder {
        private static final PluginAdapterFactory instance = new PluginAdapterFactory();
    }
}
