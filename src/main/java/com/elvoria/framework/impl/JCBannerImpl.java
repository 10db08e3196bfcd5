/*
 * The game-facing banner object for one area. The constructor first starts SDK initialisation if
 * it has not happened, then obtains a fresh PluginBannerAdapterManager from the factory. Every
 * later call is forwarded to that single manager behind a null guard.
 */
package com.elvoria.framework.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.core.plugin.PluginBannerAdapterManager;
import com.elvoria.framework.factory.PluginAdapterFactory;
import com.elvoria.gameadapter.api.JCBanner;
import com.elvoria.gameadapter.listener.JCBannerListener;

/**
 * Banner：转到本广告域的Banner管理器。没有广告域id时每个调用都不做事。
 */
public class JCBannerImpl implements JCBanner {

    /**
     * Null when the area id was empty; it is assigned only in the constructor.
     */
    private PluginBannerAdapterManager mBannerAdapterManager;

    public JCBannerImpl(Context context, String areaId) {
        // Runs before the factory call, so initialisation is at least requested before any manager
        // for this area exists.
        init();
        if (!TextUtils.isEmpty(areaId)) {
            mBannerAdapterManager = PluginAdapterFactory.getInstance().createPluginBannerAdapterManager(areaId);
        }
    }

    @Override
    public void loadBanner() {
        if (mBannerAdapterManager != null) {
            mBannerAdapterManager.loadBanner();
        }
    }

    @Override
    public void setBannerListener(JCBannerListener listener) {
        if (mBannerAdapterManager != null) {
            mBannerAdapterManager.setBannerListener(listener);
        }
    }

    @Override
    public View getBannerView() {
        // Without an area id this returns null; otherwise it returns whatever the manager returns.
        return mBannerAdapterManager == null ? null : mBannerAdapterManager.getBannerView();
    }

    /**
     * 展示在SDK主Activity上。
     */
    @Override
    public void showBanner() {
        // If SDKContext has no main activity yet, the resulting null is passed straight to the
        // manager.
        showBanner(SDKContext.getInstance().getELVORIAMainActivity());
    }

    @Override
    public void showBanner(Activity activity) {
        if (mBannerAdapterManager != null) {
            mBannerAdapterManager.showBanner(activity);
        }
    }

    @Override
    public void visible() {
        if (mBannerAdapterManager != null) {
            mBannerAdapterManager.visible();
        }
    }

    @Override
    public void gone() {
        if (mBannerAdapterManager != null) {
            mBannerAdapterManager.gone();
        }
    }

    @Override
    public void release() {
        if (mBannerAdapterManager != null) {
            mBannerAdapterManager.release();
        }
    }

    private void init() {
        // Checking isNoInited first means a second ad object created after initialisation does not
        // call initSDK again; initSDK receives the task's top activity.
        if (ADContext.getInstance().isNoInited()) {
            ADContext.getInstance().initSDK(SDKContext.getInstance().getTaskTopActivity());
        }
    }
}
