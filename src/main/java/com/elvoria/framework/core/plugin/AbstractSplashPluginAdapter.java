/*
 * Base for splash area managers: holds the area id plus the listener and local extra params set
 * before show, which subclasses implement.
 */
package com.elvoria.framework.core.plugin;

import com.elvoria.gameadapter.listener.JCSplashListener;

/**
 * 开屏广告域的管理器基类，由 PluginAdapterFactory 按广告域创建，JCSplashImpl 转调到这里。
 */
public abstract class AbstractSplashPluginAdapter {

    protected final String mAreaId;
    protected JCSplashListener mSplashListener;
    /**
     * Raw string from setLocalExtraParams; null until it is called.
     */
    protected String mLocalExtras;

    public AbstractSplashPluginAdapter(String areaId) {
        mAreaId = areaId;
    }

    public void setSplashListener(JCSplashListener listener) {
        mSplashListener = listener;
    }

    public void setLocalExtraParams(String params) {
        mLocalExtras = params;
    }

    public abstract void show();
}
