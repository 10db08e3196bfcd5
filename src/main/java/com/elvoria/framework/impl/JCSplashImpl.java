/*
 * Wraps a splash ad for one area id. Construction initialises the framework if needed and asks the
 * plugin factory for the matching splash adapter. Listener, extra params and show requests are
 * then forwarded to that adapter. With an empty area id no adapter is made, and every call here
 * does nothing.
 */
package com.elvoria.framework.impl;

import android.content.Context;
import android.text.TextUtils;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.core.plugin.AbstractSplashPluginAdapter;
import com.elvoria.framework.factory.PluginAdapterFactory;
import com.elvoria.gameadapter.api.JCSplash;
import com.elvoria.gameadapter.listener.JCSplashListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class JCSplashImpl implements JCSplash {
    private Context mContext;

    // 是否已设置过监听，只允许设置一次。
    private AtomicBoolean hasBeenSetListener = new AtomicBoolean(false);

    // 开屏广告的回调监听。
    private JCSplashListener mJCListener;

    private AbstractSplashPluginAdapter mSplashAdapterManager;

    public JCSplashImpl(Context context, String areaId) {
        init();

        this.mContext = context;
        // 根据area id 拿到具体的厂商 adapter
        if (!TextUtils.isEmpty(areaId)) {
            mSplashAdapterManager = PluginAdapterFactory.getInstance().createPluginSplashAdapterManager(areaId);
        }
    }

    @Override
    public void setSplashListener(JCSplashListener listener) {
        // The flag is set only when an adapter exists, so a call made without one does not use up
        // the single allowed listener. Any call after a successful one is ignored.
        if (!hasBeenSetListener.get() && mSplashAdapterManager != null) {
            hasBeenSetListener.set(true);
            this.mJCListener = listener;
            mSplashAdapterManager.setSplashListener(listener);
        }
    }

    @Override
    public void showSplash() {
        if (mSplashAdapterManager != null) {
            mSplashAdapterManager.show();
        }
    }

    @Override
    public void localExtraParams(String params) {
        if (mSplashAdapterManager != null) {
            mSplashAdapterManager.setLocalExtraParams(params);
        }
    }

    private void init() {
        if (ADContext.getInstance().isNoInited()) {
            ADContext.getInstance().initSDK(SDKContext.getInstance().getTaskTopActivity());
        }
    }
}
