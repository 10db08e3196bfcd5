/*
 * Native contract: loadNativeAd takes the requested width and height, and show takes x and y as
 * ints.
 */
package com.elvoria.gameadapter.api;

import android.view.ViewGroup;

/**
 * 原生广告对象，由 ADService.createNativeAd 创建
 */
public interface JCNativeAd {
    void loadNativeAd(int width, int height);

    void render();

    void renderExpress(ViewGroup container);

    void onResume();

    void onPause();

    void destroy();

    void show(int x, int y);

    void destroyNative();
}
