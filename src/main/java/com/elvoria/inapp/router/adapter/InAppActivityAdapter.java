/*
 * Hooks the in-app module into the host activity's lifecycle. On create it stores the main
 * activity in SDKContext and registers InAppObserver for SDK behavior events. Resume and pause are
 * passed to the native float controller, and destroy releases the banner controller. It also holds
 * the timing for a double back-press exit prompt.
 */
package com.elvoria.inapp.router.adapter;

import android.os.Bundle;
import android.util.Log;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.framework.SdkBehaviorSubject;
import com.elvoria.common.utils.SDKUtils;
import com.elvoria.inapp.control.InAppBannerController;
import com.elvoria.inapp.control.InAppNativeFloatController;
import com.elvoria.inapp.observer.InAppObserver;
import com.elvoria.router.lifecycle.ActivityLifecycleAdapter;

public class InAppActivityAdapter extends ActivityLifecycleAdapter {
    private long clickTime;

    /**
     * 静态内部类实现单例模式
     */
    private static class InnerSingletonHolder {
        private static final InAppActivityAdapter instance = new InAppActivityAdapter();
    }

    public static InAppActivityAdapter getInstance() {
        return InnerSingletonHolder.instance;
    }

    public InAppActivityAdapter() {
        clickTime = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKContext.getInstance().setELVORIAMainActivity(getELVORIAMainActivity());
        SdkBehaviorSubject.getInstance().registerSdkBehavior(InAppObserver.getInstance());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 双击返回键的逻辑
    private void exitOnDoubleBack() {
        long now = System.currentTimeMillis();
        // Example: a press at t=0 shows the toast and stores 0, and a press at 1500 ms opens the
        // exit dialog. A press at 2500 ms toasts again instead and restarts the window. Because
        // clickTime starts at 0, the first press shows the toast.
        if (now - clickTime > 2000) {
            SDKUtils.toast(SDKContext.getInstance().getContext(), "再按一次退出程序");
            clickTime = now;
        } else {
            SDKUtils.exitDialog(SDKContext.getInstance().getTaskTopActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        InAppNativeFloatController.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        InAppNativeFloatController.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("JCExtLog", "InApp Banner release");
        InAppBannerController.getInstance().release();
    }
}
