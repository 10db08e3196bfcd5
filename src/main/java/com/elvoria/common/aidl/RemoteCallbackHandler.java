/*
 * A process-wide singleton on the remote side. Inbound messages fan out to a copy-on-write list of
 * callbacks; each call is guarded, so one exception is logged and the rest still run. Outbound
 * replies are not held here; they pass straight to RemoteService's static callback methods.
 * Context, app id and channel are plain fields filled by setters.
 */
package com.elvoria.common.aidl;

import android.content.Context;

import com.elvoria.common.utils.CommonLogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 远程进程一侧：RemoteService 收到的消息交给注册的 Callback（同一个只注册一次，一个出错不影响其它）；
 * postWhat / postMsg 经 RemoteService 回给所有已连接的 LocalClient。
 */
public class RemoteCallbackHandler {

    private static final String TAG = "RemoteCallbackHandler";

    public interface Callback {
        void receive(RemoteMessage message);

        void receive(int what);
    }

    /**
     * Iteration uses a snapshot, so a callback can register while receive is dispatching without
     * disturbing that loop.
     */
    private final CopyOnWriteArrayList<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Not synchronized. Set it before code on other threads reads it through getContext.
     */
    private Context mContext;
    private String mAppId;
    private String mChannel;

    private RemoteCallbackHandler() {
    }

    public static RemoteCallbackHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initializes Holder on the first getInstance call, which makes creation lazy and
     * thread-safe without a lock.
     */
    private static class Holder {
        private static final RemoteCallbackHandler INSTANCE = new RemoteCallbackHandler();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void registerCallback(Callback callback) {
        if (callback != null) {
            mCallbacks.addIfAbsent(callback);
        }
    }

    public void receive(int what) {
        for (Callback callback : mCallbacks) {
            try {
                callback.receive(what);
            } catch (Exception e) {
                CommonLogUtil.e(TAG, "receive " + what + ": " + e);
            }
        }
    }

    public void receive(RemoteMessage message) {
        for (Callback callback : mCallbacks) {
            try {
                callback.receive(message);
            } catch (Exception e) {
                CommonLogUtil.e(TAG, "receive " + message + ": " + e);
            }
        }
    }

    /**
     * Runs on the caller's thread and hands the code to RemoteService without queuing anything
     * here.
     */
    public void postWhat(int what) {
        RemoteService.callbackValue(what);
    }

    public void postMsg(ClientMessage message) {
        RemoteService.callbackValueWithMsg(message);
    }
}
