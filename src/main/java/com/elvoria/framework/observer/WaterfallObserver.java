/*
 * closeInter and closeRewardVideo override SdkBehaviorAdapter callbacks, while enterGame is a
 * plain public method that runs only where something calls it directly. None of the three methods
 * calls super.
 */
package com.elvoria.framework.observer;

import com.elvoria.common.framework.callback.SdkBehaviorAdapter;
import com.elvoria.framework.core.ADProducerManager;

/**
 * 业务监听：进入游戏、插屏或激励视频关闭后，让各广告域的瀑布流重新加载，把队列补满。
 */
public class WaterfallObserver extends SdkBehaviorAdapter {

    private WaterfallObserver() {
    }

    public static WaterfallObserver getInstance() {
        return InnerSingletonHolder.instance;
    }

    public void enterGame() {
        ADProducerManager.startAllProducer();
    }

    @Override
    public void closeInter() {
        ADProducerManager.startAllProducer();
    }

    @Override
    public void closeRewardVideo() {
        ADProducerManager.startAllProducer();
    }

    private static class InnerSingletonHolder {
        private static final WaterfallObserver instance = new WaterfallObserver();
    }
}
