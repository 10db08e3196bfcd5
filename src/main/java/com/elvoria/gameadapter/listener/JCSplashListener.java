/*
 * PluginSplashAdapterManager calls onSplashShowFailure once its whole priority chain has failed or
 * none is configured.
 */
package com.elvoria.gameadapter.listener;

/**
 * 开屏广告回调
 */
public interface JCSplashListener {
    void onSplashShowSuccess();

    void onSplashShowFailure(String errCode, String errMsg);

    void onSplashClose();
}
