/*
 * The game-facing interstitial for one area. Construction requests SDK initialisation when needed
 * and fetches the area's manager through the factory; isReady, setInterListener and show are then
 * forwarded to it. The listener is kept both on the manager and in mListener, and show passes
 * mListener along, so a show before setInterListener passes null.
 */
package com.elvoria.framework.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.core.plugin.PluginInterAdapterManager;
import com.elvoria.framework.factory.PluginAdapterFactory;
import com.elvoria.gameadapter.api.JCInter;
import com.elvoria.gameadapter.listener.JCInterstitialListener;

/**
 * 插屏：转到该广告域的预加载管理器。isReady 表示队列里已有加载好的广告。
 */
public class JCInterImpl implements JCInter {

    private PluginInterAdapterManager mInterAdapterManager;
    private JCInterstitialListener mListener;

    public JCInterImpl(Context context, String areaId) {
        init();
        if (!TextUtils.isEmpty(areaId)) {
            mInterAdapterManager = PluginAdapterFactory.getInstance().createPluginInterAdapterManager(areaId);
        }
    }

    @Override
    public void setInterListener(JCInterstitialListener listener) {
        mListener = listener;
        if (mInterAdapterManager != null) {
            mInterAdapterManager.setInterListener(listener);
        }
    }

    @Override
    public boolean isReady() {
        // False without a manager, so the game can poll this before deciding to call show.
        return mInterAdapterManager != null && mInterAdapterManager.isReady();
    }

    @Override
    public void show(Activity activity) {
        if (mInterAdapterManager != null) {
            // Passes this facade's own listener with the call rather than relying on the one set
            // on the manager.
            mInterAdapterManager.show(activity, mListener);
        }
    }

    private void init() {
        // The same initialisation guard as the other facades: initSDK runs only while ADContext
        // reports it is not initialised.
        if (ADContext.getInstance().isNoInited()) {
            ADContext.getInstance().initSDK(SDKContext.getInstance().getTaskTopActivity());
        }
    }
}
