/*
 * Singleton that posts Runnables to the main looper's queue, either at once or after a delay; the
 * instance is created when getInstance first loads Holder.
 */
package com.elvoria.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 投递到主线程执行的任务
 */
public class SDKTask {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private SDKTask() {
    }

    public static SDKTask getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SDKTask INSTANCE = new SDKTask();
    }

    public void runOnMainThread(Runnable task) {
        mMainHandler.post(task);
    }

    public void runOnMainThreadDelay(Runnable task, long delayMillis) {
        mMainHandler.postDelayed(task, delayMillis);
    }
}
