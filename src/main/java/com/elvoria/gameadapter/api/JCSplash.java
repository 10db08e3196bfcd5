/*
 * Splash contract; localExtraParams takes its extras as one string.
 */
package com.elvoria.gameadapter.api;

import com.elvoria.gameadapter.listener.JCSplashListener;

/**
 * 开屏广告对象，由 ADService.createSplashAd 创建
 */
public interface JCSplash {
    void setSplashListener(JCSplashListener listener);

    void showSplash();

    void localExtraParams(String params);
}
