/*
 * An Application subclass that forwards lifecycle hooks to ELVORIAProxy in a fixed order: after
 * super in attachBaseContext, onCreate and onConfigurationChanged, but before super in
 * onTerminate. getInstance stays null until onCreate runs.
 */
package com.elvoria.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.elvoria.common.framework.SDKContext;

/**
 * 宿主可直接使用的 Application：把自身生命周期转给 ELVORIAProxy；当前 Activity 由 SDKContext 记下
 */
public class ELVORIAApplication extends Application {
    private static ELVORIAApplication instance;

    public static ELVORIAApplication getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        // Delegates to SDKContext and may be null before any activity is known.
        return SDKContext.getInstance().getTaskTopActivity();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ELVORIAProxy.onProxyAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the proxy call, so code run from ELVORIAProxy.onProxyCreate can already reach
        // getInstance.
        instance = this;
        ELVORIAProxy.onProxyCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ELVORIAProxy.onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        ELVORIAProxy.onProxyTerminate();
        super.onTerminate();
    }
}
