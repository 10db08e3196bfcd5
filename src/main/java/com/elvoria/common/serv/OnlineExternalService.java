/*
 * Counts online time while the service is alive. A main-thread tick reposts itself every
 * INTERVAL_SECONDS, and when SDKContext reports the app in the foreground it adds that interval to
 * both the total and today's counters. Binding through the shared conn keeps the service running,
 * and onDestroy cancels the pending tick.
 */
package com.elvoria.common.serv;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;

/**
 * 在线时长统计：SDKContext.init 绑定本服务；服务存活期间每 10 秒检查一次，
 * 应用在前台（SDKContext 未处于后台）时把这 10 秒计入累计和今日在线时长（单位：秒）。
 */
public class OnlineExternalService extends Service {

    private static final String TAG = "OnlineExternalService";
    private static final int INTERVAL_SECONDS = 10;

    /**
     * Shared connection that callers bind and unbind with; its callbacks only log.
     */
    public static ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CommonLogUtil.i(TAG, "online service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CommonLogUtil.i(TAG, "online service disconnected");
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Time is counted per tick, not per elapsed second. If the app is in the foreground when the
     * tick runs, all 10 seconds count; a tick in the background adds nothing. The tick reposts
     * itself unconditionally, so the loop runs until onDestroy removes it.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!SDKContext.getInstance().isRunInBackground()) {
                SDKContext.getInstance().addTotalOnlineTime(INTERVAL_SECONDS);
                SDKContext.getInstance().addTodayTotalOnlineTime(INTERVAL_SECONDS);
            }
            mHandler.postDelayed(this, INTERVAL_SECONDS * 1000L);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.postDelayed(mTick, INTERVAL_SECONDS * 1000L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
        super.onDestroy();
    }
}
