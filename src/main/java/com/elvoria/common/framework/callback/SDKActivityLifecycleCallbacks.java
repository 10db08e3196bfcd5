/*
 * Mirrors the seven methods of Android's Application.ActivityLifecycleCallbacks with empty bodies.
 * Any method a subclass leaves alone does nothing.
 */
package com.elvoria.common.framework.callback;

import android.app.Activity;
import android.os.Bundle;

/**
 * SDKContext 转发的 Activity 生命周期，子类只覆盖需要的方法
 */
public class SDKActivityLifecycleCallbacks {
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
