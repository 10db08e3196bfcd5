/*
 * Keeps one static binding to the remote service for the whole process. post reads the shared
 * binder under the LocalClient.class lock. While the binder is null, post queues the message in
 * mPending and requests a bind. When the connection arrives, the reply stub is registered, the
 * binder is stored and the queue is drained under the same lock. Replies arrive on the stub, move
 * to the main thread through SDKTask, and are handed to a snapshot of the registered callbacks.
 * Callers need no setup order, because messages can be sent before any bind.
 */
package com.elvoria.common.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.elvoria.common.task.SDKTask;
import com.elvoria.common.utils.CommonLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 主进程一侧：绑定 RemoteService，发消息给远程进程，并把回来的消息按到达顺序在主线程分发给每个注册的 Callback（它们会操作界面）。
 * 同一个 Callback 只注册一次；分发中可以注册或注销；一个 Callback 抛异常不影响其它。
 * 绑定完成前发出的消息先排队，连上后按顺序送出。
 */
public class LocalClient {

    private static final String TAG = "LocalClient";

    /**
     * Both methods may throw. During dispatch each exception is caught and logged per callback,
     * and the loop moves on.
     */
    public interface Callback {
        void onReceiveWhat(int what) throws Exception;

        void onReceiveMsg(ClientMessage message) throws Exception;
    }

    /**
     * Iteration works on a snapshot, so a callback added or removed during a dispatch takes effect
     * from the next message.
     */
    private static final CopyOnWriteArrayList<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    // 未连上时待发的消息：Integer 或 RemoteMessage
    private static final List<Object> mPending = new ArrayList<>();
    /**
     * Read and written only while holding the LocalClient.class lock, which the static
     * synchronized bindRemoteService also takes. Null means not connected.
     */
    private static IRemoteAidlInterface mRemote;

    /**
     * Its methods run on a binder thread. Each one captures the value or message and moves
     * dispatch to the main thread.
     */
    private static final IRemoteAidlInterfaceCallback.Stub mRemoteCallback = new IRemoteAidlInterfaceCallback.Stub() {
        @Override
        public void onValueCallback(int value) {
            SDKTask.getInstance().runOnMainThread(() -> {
                for (Callback callback : mCallbacks) {
                    try {
                        callback.onReceiveWhat(value);
                    } catch (Exception e) {
                        CommonLogUtil.e(TAG, "onReceiveWhat " + value + ": " + e);
                    }
                }
            });
        }

        @Override
        public void onMsgCallback(ClientMessage message) {
            SDKTask.getInstance().runOnMainThread(() -> {
                for (Callback callback : mCallbacks) {
                    try {
                        callback.onReceiveMsg(message);
                    } catch (Exception e) {
                        CommonLogUtil.e(TAG, "onReceiveMsg " + message + ": " + e);
                    }
                }
            });
        }
    };

    private static final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns null for a null binder, which is the case handled below.
            IRemoteAidlInterface remote = IRemoteAidlInterface.Stub.asInterface(service);
            synchronized (LocalClient.class) {
                if (remote == null) {
                    // 没拿到 binder：消息继续排队，下次发消息时再绑定
                    return;
                }
                // A failed registration is only logged. The binder is still stored, so outgoing
                // messages are still sent.
                try {
                    remote.registerCallback(mRemoteCallback);
                } catch (RemoteException e) {
                    CommonLogUtil.e(TAG, "registerCallback: " + e);
                }
                mRemote = remote;
                // 在锁内送出，排队的消息先于之后的新消息
                for (Object message : mPending) {
                    send(remote, message);
                }
                mPending.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 绑定仍在，服务重启后会再次 onServiceConnected
            synchronized (LocalClient.class) {
                // With mRemote null again, later posts queue their messages and request a bind
                // until the connection returns.
                mRemote = null;
            }
        }
    };

    /**
     * 未连上时绑定；同一个 ServiceConnection 重复绑定同一服务只会连上一次
     */
    public static synchronized void bindRemoteService(Context context) {
        // A null context leaves the message queued with no bind. A later post that has a context
        // tries again.
        if (mRemote != null || context == null) {
            return;
        }
        Intent intent = new Intent(context, RemoteService.class);
        // Using the application context keeps the binding independent of whichever Activity called
        // this.
        context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public static void registerCallback(Callback callback) {
        if (callback != null) {
            // addIfAbsent compares with equals, so registering the same callback twice keeps one
            // entry.
            mCallbacks.addIfAbsent(callback);
        }
    }

    public static void unregisterCallback(Callback callback) {
        // Removing a callback that is not registered does nothing.
        mCallbacks.remove(callback);
    }

    public static void sendMessage(Context context, int what) {
        post(context, what);
    }

    public static void sendMessage(Context context, RemoteMessage message) {
        post(context, message);
    }

    /**
     * Only the check and the enqueue run under the lock. The binder call itself runs outside it,
     * so posts do not wait behind a slow remote call.
     */
    private static void post(Context context, Object message) {
        IRemoteAidlInterface remote;
        synchronized (LocalClient.class) {
            remote = mRemote;
            if (remote == null) {
                mPending.add(message);
                bindRemoteService(context);
                return;
            }
        }
        send(remote, message);
    }

    /**
     * Only the two sendMessage overloads reach post, so message is always an Integer or a
     * RemoteMessage. A RemoteException is logged and that message is dropped, not queued again.
     */
    private static void send(IRemoteAidlInterface remote, Object message) {
        try {
            if (message instanceof RemoteMessage) {
                remote.sendMessageObj((RemoteMessage) message);
            } else {
                remote.sendMessage((Integer) message);
            }
        } catch (RemoteException e) {
            CommonLogUtil.e(TAG, "send " + message + ": " + e);
        }
    }
}
