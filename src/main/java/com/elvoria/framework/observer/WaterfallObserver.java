package com.elvoria.framework.observer;

import com.elvoria.common.framework.callback.SdkBehaviorAdapter;
import com.elvoria.framework.ADContext;

/**
 * 业务监听。进入游戏时在后台重新请求广告配置：本进程一直用已读到的配置，新的瀑布流在下次启动时生效。
 */
public class WaterfallObserver extends SdkBehaviorAdapter {

    private WaterfallObserver() {
    }

    public static WaterfallObserver getInstance() {
        return InnerSingletonHolder.instance;
    }

    public void enterGame() {
        ADContext.getInstance().init();
    }

    private static class InnerSingletonHolder {
        private static final WaterfallObserver instance = new WaterfallObserver();
    }
}
