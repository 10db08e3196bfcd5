/*
 * onRenderSuccess hands the rendered View to the caller; JCProxyNativeListener's version of this
 * callback carries no view.
 */
package com.elvoria.gameadapter.listener;

import android.view.View;

/**
 * 原生广告回调，渲染成功时交出广告视图
 */
public interface JCNativeListener {
    void onShowNativeSuccess();

    void onShowNativeFailure(String errCode, String errMsg);

    void onRequestNativeSuccess();

    void onRequestNativeFailure(String errCode, String errMsg);

    void onRenderSuccess(View adView);

    void onRenderFailure(String errCode, String errMsg);

    void onNativeClose();

    void onNativeClicked();
}
