/*
 * Starts the SDK from the host Application and logs the two other proxied Application events.
 * onProxyCreate first hands the Application to SDKContext. It then starts the in-app ad
 * controllers, the online tracker, TrackController and the track service's init event through
 * JCRouter, and finishes with a start report. The configuration and terminate hooks only write a
 * debug log.
 */
package com.elvoria.router.lifecycle;

import android.app.Application;
import android.content.res.Configuration;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.inapp.InAppContext;
import com.elvoria.inapp.control.InAppController;
import com.elvoria.inapp.control.InAppStrongController;
import com.elvoria.router.JCRouter;
import com.elvoria.track.TrackController;
import com.elvoria.track.online.OnlineTracker;
import com.elvoria.track.start.TrackStart;

/**
 * SDK 的启动入口：由宿主 Application.onCreate 经 ELVORIAProxy.onProxyCreate 调用
 */
public class JCApplicationLifecycle {

    private static class InnerSingletonHolder {
        private static final JCApplicationLifecycle instance = new JCApplicationLifecycle();
    }

    public static JCApplicationLifecycle getInstance() {
        return InnerSingletonHolder.instance;
    }

    /**
     * setApplication 要在第一个 Activity 之前注册回调；init 先于各模块初始化（它们都读 context、appid、channel）
     */
    public void onProxyCreate(Application application) {
        SDKContext.getInstance().setApplication(application);
        SDKContext.getInstance().init(application);

        // 各模块初始化
        InAppContext.getInstance().init();
        InAppController.getInstance().registerSDKLife();
        InAppController.getInstance().init();
        InAppStrongController.getInstance().init();
        // Guarded inside OnlineTracker, so a second onProxyCreate does not register it twice with
        // SDKContext.
        OnlineTracker.getInstance().init();
        TrackController.init(application);
        JCRouter.getInstance().getTrackService().eventInitUmeng();
        TrackStart.INSTANCE.sendStart();
    }

    /**
     * Only logs; no module is told of the configuration change.
     */
    public void onProxyConfigurationChanged(Configuration newConfig) {
        CommonLogUtil.d("JCApplicationLifecycle", "onProxyConfigurationChanged: " + newConfig);
    }

    public void onProxyTerminate() {
        CommonLogUtil.d("JCApplicationLifecycle", "onProxyTerminate");
    }
}
