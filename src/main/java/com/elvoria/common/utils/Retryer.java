/*
 * Chains polling steps on the main thread. start schedules attempt through SDKTask; each attempt
 * asks the callback and either ends or reposts itself after delayTime; end runs the chosen task
 * and then starts the next Retryer. Every attempt runs on the main looper, so tries needs no
 * synchronization.
 */
package com.elvoria.common.utils;

import com.elvoria.common.task.SDKTask;

/**
 * 主线程上的定时重试：每次尝试调用 retryCallback，返回 true 表示条件还没满足，隔 delayTime 毫秒再试，
 * 返回 false 即执行 afterRetryerTask；retryCounts 次都没满足则执行 timeout。
 * 两种结束之后都会启动 nextRetryer。
 */
public class Retryer {

    public interface RetryCallback {
        boolean retry();
    }

    private RetryCallback retryCallback;
    private Runnable afterRetryerTask;
    private Runnable timeoutTask;
    private int retryCounts = 1;
    private long delayTime;
    private Retryer nextRetryer;
    private int tries;

    public Retryer setRetryCallback(RetryCallback callback) {
        this.retryCallback = callback;
        return this;
    }

    public Retryer setAfterRetryerTask(Runnable task) {
        this.afterRetryerTask = task;
        return this;
    }

    public Retryer timeout(Runnable task) {
        this.timeoutTask = task;
        return this;
    }

    public Retryer setRetryCounts(int retryCounts) {
        this.retryCounts = retryCounts;
        return this;
    }

    public Retryer setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Retryer setNextRetryer(Retryer next) {
        this.nextRetryer = next;
        return this;
    }

    public void start() {
        // Resetting tries lets the same Retryer be started again, for example as another Retryer's
        // next step.
        tries = 0;
        SDKTask.getInstance().runOnMainThread(this::attempt);
    }

    private void attempt() {
        tries++;
        // A missing callback counts as satisfied. With retryCounts 3 and a callback that keeps
        // returning true, attempts 1 and 2 reschedule and attempt 3 runs timeout, so retryCounts
        // is the total number of attempts.
        if (retryCallback == null || !retryCallback.retry()) {
            end(afterRetryerTask);
        } else if (tries < retryCounts) {
            SDKTask.getInstance().runOnMainThreadDelay(this::attempt, delayTime);
        } else {
            end(timeoutTask);
        }
    }

    private void end(Runnable task) {
        if (task != null) {
            task.run();
        }
        if (nextRetryer != null) {
            nextRetryer.start();
        }
    }
}
