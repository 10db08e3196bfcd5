/*
 * In JCRewardVideoImpl, show passes the listener last set here on to the area's manager.
 */
package com.elvoria.gameadapter.api;

import android.app.Activity;

import com.elvoria.gameadapter.listener.JCRewardVideoListener;

/**
 * 激励视频广告对象，由 ADService.createRewardVideoAd 创建
 */
public interface JCRewardVideo {
    boolean isReady();

    void setRewardVideoListener(JCRewardVideoListener listener);

    void show(Activity activity);
}
