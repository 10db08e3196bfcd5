/*
 * JCBannerImpl's no-argument showBanner targets the SDK main activity, while the Activity overload
 * lets the caller choose where the banner appears.
 */
package com.elvoria.gameadapter.api;

import android.app.Activity;
import android.view.View;

import com.elvoria.gameadapter.listener.JCBannerListener;

/**
 * Banner 广告对象，由 ADService.createBannerAd 创建
 */
public interface JCBanner {
    void loadBanner();

    void setBannerListener(JCBannerListener listener);

    View getBannerView();

    void showBanner();

    void showBanner(Activity activity);

    void visible();

    void gone();

    void release();
}
