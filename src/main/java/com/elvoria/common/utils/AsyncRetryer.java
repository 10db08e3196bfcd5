/*
 * Runs a caller-supplied task, and the task reports its outcome through finish or retry. The ended
 * flag lets exactly one of callback or timeout run, whichever end comes first. In mode 1, tasks
 * from every instance share one static cached thread pool.
 */
package com.elvoria.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务的重试：start 执行任务，任务完成后由调用方 finish()（执行 callback），
 * 失败时 retry()：未满 retryCounts 次就再执行一次任务，满了执行 timeout。
 * finish 或 timeout 之后的 finish/retry 不再起作用。
 * mode 1：每次任务放到工作线程执行；0（默认）：在调用 start/retry 的线程执行。
 */
public class AsyncRetryer {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Counts total runs, including the first, not extra retries. With 3, start runs try 1, two
     * retry calls run tries 2 and 3, and the third retry runs timeout instead. With the default 1,
     * the first retry already times out.
     */
    private int retryCounts = 1;
    private int mode;
    private Runnable callback;
    private Runnable timeoutTask;
    private Runnable task;
    private final AtomicInteger tries = new AtomicInteger();
    private final AtomicBoolean ended = new AtomicBoolean(false);

    public static AsyncRetryer build() {
        return new AsyncRetryer();
    }

    public AsyncRetryer setRetryCounts(int retryCounts) {
        this.retryCounts = retryCounts;
        return this;
    }

    public AsyncRetryer mode(int mode) {
        this.mode = mode;
        return this;
    }

    public AsyncRetryer setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public AsyncRetryer timeout(Runnable timeoutTask) {
        this.timeoutTask = timeoutTask;
        return this;
    }

    public void start(Runnable task) {
        this.task = task;
        runTask();
    }

    public void finish() {
        end(callback);
    }

    public void retry() {
        if (ended.get()) {
            return;
        }
        if (tries.get() < retryCounts) {
            runTask();
        } else {
            end(timeoutTask);
        }
    }

    private void runTask() {
        tries.incrementAndGet();
        if (mode == 1) {
            EXECUTOR.execute(task);
        } else {
            // In mode 0, a retry called from inside the task runs the next try nested on the same
            // call stack.
            task.run();
        }
    }

    private void end(Runnable endTask) {
        if (ended.compareAndSet(false, true) && endTask != null) {
            endTask.run();
        }
    }
}
