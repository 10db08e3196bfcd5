package com.elvoria.framework.core;

import com.elvoria.framework.core.plugin.PluginInterAdapterManager;
import com.elvoria.framework.core.plugin.PluginRewardVideoAdapterManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个有队列的广告域一个生产者，负责按瀑布流加载并填满 ADQueueManager 的队列。
 */
public class ADProducerManager {

    private static final Map<String, PluginInterAdapterManager> interProducerMap = new ConcurrentHashMap<>();
    private static final Map<String, PluginRewardVideoAdapterManager> videoProducerMap = new ConcurrentHashMap<>();

    /**
     * 队列已满或正在加载的广告域不会重复加载，所以可以多次调用（渠道SDK初始化成功后会再调用一次）。
     */
    public static void startAllProducer() {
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
