/*
 * A singleton behaviour listener that keeps InAppContext's showing flag in step with full-screen
 * ads. A successful interstitial or reward-video show sets the flag, and the matching close clears
 * it. Each override calls super first, so SdkBehaviorAdapter's own handling runs before the flag
 * changes. Both ad types share one flag.
 */
package com.elvoria.inapp.observer;

import com.elvoria.common.framework.callback.SdkBehaviorAdapter;
import com.elvoria.inapp.InAppContext;

/**
 * 监听SDK行为：插屏或激励视频展示时标记，关闭时清除（InAppContext.getInterOrVideoShowing）。
 */
public class InAppObserver extends SdkBehaviorAdapter {

    /**
     * Loaded on the first getInstance call, which creates the one shared instance.
     */
    private static class InnerSingletonHolder {
        private static final InAppObserver instance = new InAppObserver();
    }

    public static InAppObserver getInstance() {
        return InnerSingletonHolder.instance;
    }

    @Override
    public void showInterSuccess() {
        super.showInterSuccess();
        InAppContext.getInstance().setInterOrVideoShowing();
    }

    @Override
    public void closeInter() {
        super.closeInter();
        InAppContext.getInstance().setInterOrVideoClose();
    }

    @Override
    public void showRewardVideoSuccess() {
        super.showRewardVideoSuccess();
        InAppContext.getInstance().setInterOrVideoShowing();
    }

    @Override
    public void closeRewardVideo() {
        super.closeRewardVideo();
        InAppContext.getInstance().setInterOrVideoClose();
    }
}
