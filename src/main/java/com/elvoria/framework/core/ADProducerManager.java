/*
 * Keeps one producer per interstitial and rewarded-video area and starts them loading.
 * startAllProducer walks the area ids that ADQueueManager has queues for and calls produce on
 * each, so an area is preloaded only once its queue exists.
 */
package com.elvoria.framework.core;

import com.elvoria.framework.core.plugin.PluginAdapterManager;
import com.elvoria.framework.core.plugin.PluginInterAdapterManager;
import com.elvoria.framework.core.plugin.PluginRewardVideoAdapterManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个有队列的广告域一个生产者，负责按瀑布流加载并填满 ADQueueManager 的队列。
 */
public class ADProducerManager {

    /**
     * Keyed by area id; computeIfAbsent hands every caller the same manager, so its listeners and
     * in-flight request state are shared between preloading and showing.
     */
    private static final Map<String, PluginInterAdapterManager> interProducerMap = new ConcurrentHashMap<>();
    private static final Map<String, PluginRewardVideoAdapterManager> videoProducerMap = new ConcurrentHashMap<>();

    /**
     * 生产者等渠道SDK初始化成功后才开始（成功时会再调用这里）。队列已满或正在加载的广告域不会重复加载。
     */
    public static void startAllProducer() {
        if (!PluginAdapterManager.isSDKInited()) {
            return;
        }
        for (String areaId : ADQueueManager.getInterAreaIds()) {
            getInterProducer(areaId).produce();
        }
        for (String areaId : ADQueueManager.getVideoAreaIds()) {
            getVideoProducer(areaId).produce();
        }
    }

    public static PluginInterAdapterManager getInterProducer(String areaId) {
        return interProducerMap.computeIfAbsent(areaId, PluginInterAdapterManager::new);
    }

    public static PluginRewardVideoAdapterManager getVideoProducer(String areaId) {
        return videoProducerMap.computeIfAbsent(areaId, PluginRewardVideoAdapterManager::new);
    }
}
