/*
 * Holds the preloaded ads: one single-slot blocking queue per interstitial area and one per
 * rewarded-video area, created lazily by area id. attachADBlockingQueue creates queues for every
 * area the config lists, and the area id lists handed to ADProducerManager are the keys of these
 * maps.
 */
package com.elvoria.framework.core;

import com.elvoria.base.api.agent.PluginInterAgent;
import com.elvoria.base.api.agent.PluginRewardVideoAgent;
import com.elvoria.framework.control.ADConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 预加载广告的队列，每个插屏和激励视频广告域一个，各放一个已加载好的 agent：
 * 生产者（各广告域的 adapter manager）加载后放入，展示时取出。
 */
public class ADQueueManager {

    private static final Map<String, BlockingQueue<PluginInterAgent<?>>> interQueueMap = new ConcurrentHashMap<>();
    private static final Map<String, BlockingQueue<PluginRewardVideoAgent<?>>> videoQueueMap = new ConcurrentHashMap<>();

    public static void attachADBlockingQueue(ADConfig adConfig) {
        if (adConfig == null) {
            return;
        }
        for (String areaId : adConfig.getAreaIds(ADConfig.TYPE_INTER)) {
            getInterQueue(areaId);
        }
        for (String areaId : adConfig.getAreaIds(ADConfig.TYPE_REWARD_VIDEO)) {
            getVideoQueue(areaId);
        }
    }

    public static BlockingQueue<PluginInterAgent<?>> getInterQueue(String areaId) {
        // Capacity 1: offer on a full queue returns false and leaves the queued agent in place, so
        // each area holds at most one agent.
        return interQueueMap.computeIfAbsent(areaId, key -> new ArrayBlockingQueue<>(1));
    }

    public static BlockingQueue<PluginRewardVideoAgent<?>> getVideoQueue(String areaId) {
        return videoQueueMap.computeIfAbsent(areaId, key -> new ArrayBlockingQueue<>(1));
    }

    static List<String> getInterAreaIds() {
        // Returns a copy, so callers iterate a snapshot while other threads add areas.
        return new ArrayList<>(interQueueMap.keySet());
    }

    static List<String> getVideoAreaIds() {
        return new ArrayList<>(videoQueueMap.keySet());
    }
}
