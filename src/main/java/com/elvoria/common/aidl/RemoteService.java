/*
 * Bound Android service that exposes an AIDL binder to client processes. Messages that clients
 * send are logged and handed to the RemoteCallbackHandler singleton, and clients register
 * callbacks that the static callbackValue and callbackValueWithMsg methods broadcast to. The
 * binder, callback list and executor are all static, so every binding and instance share one
 * state. Broadcasts run on a single-thread executor, so they reach listeners in the order they
 * were posted.
 */
package com.elvoria.common.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteService extends Service {
    private static final String TAG = "RemoteService";

    // callback通道：一个线程依次回调，消息按发出的顺序到达
    private static final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * RemoteCallbackList holds the registered client callbacks and drops a callback once its
     * process has died.
     */
    private static final RemoteCallbackList<IRemoteAidlInterfaceCallback> mRemoteCallbackList = new RemoteCallbackList<>();

    public RemoteService() {
    }

    public static final IRemoteAidlInterface.Stub mBinder = new IRemoteAidlInterface.Stub() {

        @Override
        public void sendMessage(int what) throws RemoteException {
            Log.i(TAG, getProcessId() + "=>from app " + "send message: " + what);
            RemoteCallbackHandler.getInstance().receive(what);
        }

        @Override
        public void sendMessageObj(RemoteMessage message) throws RemoteException {
            Log.i(TAG, getProcessId() + "=>from app send message: " + "what->" + message.what + "; msg:->" + message.msg);

            // A what of 113 is handled as configuration rather than passed on: msg is parsed as a
            // JSON object, and its appid and channel strings are stored on the handler. Missing
            // keys do not throw. A parse error is only printed, and that message is then dropped.
            if (message.what == 113) {
                try {
                    JSONObject jsonObject = new JSONObject(message.msg);
                    String appid = jsonObject.optString("appid");
                    String channel = jsonObject.optString("channel");

                    RemoteCallbackHandler.getInstance().setAppId(appid);
                    RemoteCallbackHandler.getInstance().setChannel(channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                RemoteCallbackHandler.getInstance().receive(message);
            }
        }

        @Override
        public int getProcessId() throws RemoteException {
            return android.os.Process.myPid();
        }

        /**
         * 维护一个方法重新程序间的回调列表，以供AIDL方法回调监听事件
         *
         * @param cb 一个远程监听服务
         * @throws RemoteException
         */
        @Override
        public void registerCallback(IRemoteAidlInterfaceCallback cb) throws RemoteException {
            Log.i(TAG, getProcessId() + "=>from app register callback");
            mRemoteCallbackList.register(cb);
        }

        /**
         * 取消方法重新程序间的回调列表
         *
         * @param cb 一个远程监听服务
         * @throws RemoteException
         */
        @Override
        public void unregisterCallback(IRemoteAidlInterfaceCallback cb) throws RemoteException {
            Log.i(TAG, getProcessId() + "=>from app unregister callback");
            mRemoteCallbackList.unregister(cb);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // This runs on each bind before the binder is returned, so the handler already has the
        // application context when a client first calls through the binder.
        RemoteCallbackHandler.getInstance().setContext(getApplicationContext());

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("LOOK!!!", "SERVICE onUnbind");
        // Returning true asks the system to call onRebind when a client binds again after all
        // clients had unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void callbackValue(int value) {
        // Queues the broadcast instead of running it on the caller's thread. A callback that
        // throws RemoteException only prints it, and the remaining listeners still receive the
        // value.
        mExecutorService.execute(() -> {
            // beginBroadcast cannot be nested, so the class lock keeps broadcasts from overlapping.
            synchronized (RemoteService.class) {
                int n = mRemoteCallbackList.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    IRemoteAidlInterfaceCallback listener = mRemoteCallbackList.getBroadcastItem(i);
                    try {
                        listener.onValueCallback(value);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mRemoteCallbackList.finishBroadcast();
            }
        });
    }

    public static void callbackValueWithMsg(ClientMessage message) {
        mExecutorService.execute(() -> {
            synchronized (RemoteService.class) {
                int n = mRemoteCallbackList.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    IRemoteAidlInterfaceCallback listener = mRemoteCallbackList.getBroadcastItem(i);
                    try {
                        listener.onMsgCallback(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mRemoteCallbackList.finishBroadcast();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, if it had been
        // started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
