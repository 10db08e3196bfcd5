/*
 * A lazily created singleton that passes each business event to every registered
 * SdkBehaviorAdapter, in registration order, on whichever thread calls the method. Observers live
 * in a copy-on-write list, so one that registers during a dispatch is not called for that event.
 * Calls are not guarded: an exception thrown by an observer reaches the caller, and the observers
 * after it are skipped.
 */
package com.elvoria.common.framework;

import com.elvoria.common.framework.callback.SdkBehaviorAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 业务事件（插屏、激励视频的展示与关闭，退出）分发给注册的观察者；同一观察者只注册一次
 */
public class SdkBehaviorSubject {

    private final CopyOnWriteArrayList<SdkBehaviorAdapter> mBehaviors = new CopyOnWriteArrayList<>();

    private SdkBehaviorSubject() {
    }

    public static SdkBehaviorSubject getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SdkBehaviorSubject INSTANCE = new SdkBehaviorSubject();
    }

    public void registerSdkBehavior(SdkBehaviorAdapter behavior) {
        if (behavior != null) {
            mBehaviors.addIfAbsent(behavior);
        }
    }

    public void showInterSuccess() {
        for (SdkBehaviorAdapter behavior : mBehaviors) {
            behavior.showInterSuccess();
        }
    }

    public void closeInter() {
        for (SdkBehaviorAdapter behavior : mBehaviors) {
            behavior.closeInter();
        }
    }

    public void showRewardVideoSuccess() {
        for (SdkBehaviorAdapter behavior : mBehaviors) {
            behavior.showRewardVideoSuccess();
        }
    }

    public void closeRewardVideo() {
        for (SdkBehaviorAdapter behavior : mBehaviors) {
            behavior.closeRewardVideo();
        }
    }

    public void exit() {
        for (SdkBehaviorAdapter behavior : mBehaviors) {
            behavior.exit();
        }
    }
}
