/*
 * Keeps an in-memory chain of foreground segments, driven by the lifecycle callbacks SDKContext
 * makes once init has registered this object. Every method locks the single instance, so updates
 * and reads run one at a time.
 */
package com.elvoria.track.online;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.framework.callback.SDKLifecycleCallbacks;
import com.elvoria.track.online.entity.Online;

/**
 * 在线时段：应用每次回到前台开一段 Online（front），退到后台时记下这段的结束时间；
 * 各段按先后用 pre / next 串成链，getLastOnline() 是最近的一段。累计在线时长由 OnlineExternalService 计入 SDKContext。
 */
public class OnlineTracker implements SDKLifecycleCallbacks {

    private static final OnlineTracker instance = new OnlineTracker();

    private boolean registered;
    private Online lastOnline;

    public static OnlineTracker getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (!registered) {
            registered = true;
            SDKContext.getInstance().registerSDKLifecycleCallbacks(this);
        }
    }

    @Override
    public synchronized void openApp() {
        Online online = new Online();
        online.setStartTime(System.currentTimeMillis());
        online.setPre(lastOnline);
        if (lastOnline != null) {
            // Links the segments both ways, so the chain can be walked from getLastOnline back
            // through pre or forward through next.
            lastOnline.setNext(online);
        }
        lastOnline = online;
    }

    @Override
    public synchronized void leaveApp() {
        // The end time is written only while it still reads 0. A second leaveApp therefore keeps
        // the first end time, and leaveApp before any openApp does nothing.
        if (lastOnline != null && lastOnline.getEndTime() == 0) {
            lastOnline.setEndTime(System.currentTimeMillis());
        }
    }

    public synchronized Online getLastOnline() {
        return lastOnline;
    }
}
