/*
 * Process-wide singleton that hands out background execution. getLooper lazily starts one
 * HandlerThread per id group, and postDelayed posts onto the looper for id 1. submitDownload and
 * submitTemp lazily create thread pools whose threads come from NamedThreadFactory. The loopers,
 * the delayed-post Handler and both executors are created on first use and then kept in instance
 * fields for the life of the singleton.
 */
package com.norvabex.sspsdk.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.norvabex.sspsdk.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程管理类
 */
public class ThreadManager {

    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile ThreadManager instance = null;
    private Handler handler;
    private HandlerThread uiThread = null;
    private HandlerThread tempThread = null;
    private HandlerThread playerThread = null;
    private ExecutorService tempExecutor;
    private ThreadPoolExecutor downloadExecutor;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取线程 Looper.
     *
     * @param threadId 线程 id
     */
    public Looper getLooper(int threadId) {
        // Ids map to threads as follows: 0 is the main looper, 5 the "iad_ui" thread, 4 the
        // "player_callback" thread, and any other id (including 1, used by postDelayed) the shared
        // "TEMP" thread.
        if (threadId == 0) {
            return Looper.getMainLooper();
        }
        if (threadId == 5) {
            if (uiThread == null) {
                uiThread = new HandlerThread("iad_ui");
                uiThread.start();
            }
            // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
            // the returned looper is ready to use.
            return uiThread.getLooper();
        }
        if (threadId == 4) {
            if (playerThread == null) {
                playerThread = new HandlerThread("player_callback");
                playerThread.start();
            }
            return playerThread.getLooper();
        }

        // 其余 id 统一使用临时线程
        if (tempThread == null) {
            tempThread = new HandlerThread("TEMP");
            tempThread.start();
        }
        return tempThread.getLooper();
    }

    /**
     * 启动下载任务.
     *
     * @param task  任务实例
     */
    public void submitDownload(Runnable task) {
        if (downloadExecutor == null) {
            NamedThreadFactory threadFactory = NamedThreadFactory.builder().setName("download").build();
            // Core and maximum are both 5 and the queue is unbounded, so at most five downloads
            // run at once and further tasks wait in the queue rather than being rejected.
            downloadExecutor = new ThreadPoolExecutor(
                    5,
                    5,
                    20L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    threadFactory
            );
            // Lets even core threads exit after 20 idle seconds, so the pool holds no threads
            // while there are no downloads.
            downloadExecutor.allowCoreThreadTimeOut(true);
        }
        try {
            // submit wraps the task in a Future that is discarded, so exceptions thrown while the
            // task runs stay inside that Future; the catch only covers submission failures.
            downloadExecutor.submit(task);
        } catch (Throwable e1) {
            Logger.errorWithTagAndThrowable("iad_thread_manager", "startDownload: ", e1);
        }
    }

    /**
     * 启动临时任务.
     *
     * @param task  任务实例
     */
    public void submitTemp(Runnable task) {
        if (tempExecutor == null) {
            try {
                // Three fixed threads share an unbounded queue; if creating this pool throws, a
                // cached pool that grows on demand is used instead.
                tempExecutor = Executors.newFixedThreadPool(3,
                        NamedThreadFactory.builder().setName("tmp").build()
                );
            } catch (Throwable th) {
                tempExecutor = Executors.newCachedThreadPool(
                        NamedThreadFactory.builder().setName("tmp").build()
                );
            }
        }
        try {
            tempExecutor.submit(task);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 延时 Runnable.
     *
     * @param task        任务实例
     * @param intervalSec 延时时间，单位：秒
     */
    public void postDelayed(Runnable task, int intervalSec) {
        if (handler == null) {
            handler = new Handler(getLooper(1));
        }
        // The delay is given in seconds; e.g. intervalSec 3 posts after 3000 ms onto the TEMP
        // thread.
        handler.postDelayed(task, intervalSec * 1000);
    }

    /**
     * 在主线程中执行 Runnable.
     *
     * @param task 任务实例
     */
    public void postToMain(Runnable task) {
        try {
            new Handler(Looper.getMainLooper()).post(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
