/*
 * In JCInterImpl, isReady stays false without an area id, and show then does nothing.
 */
package com.elvoria.gameadapter.api;

import android.app.Activity;

import com.elvoria.gameadapter.listener.JCInterstitialListener;

/**
 * 插屏广告对象，由 ADService.createInterAd 创建
 */
public interface JCInter {
    boolean isReady();

    void setInterListener(JCInterstitialListener listener);

    void show(Activity activity);
}
