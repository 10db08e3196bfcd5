/*
 * Game-side native callbacks mirroring JCNativeListener, except that onRenderSuccess takes no
 * View, so the rendered view is not passed through it.
 */
package com.elvoria.plugin.listener;

/**
 * 游戏的原生广告监听（渲染成功不交出视图）
 */
public interface JCProxyNativeListener {
    void onShowNativeSuccess();

    void onShowNativeFailure(String errCode, String errMsg);

    void onRequestNativeSuccess();

    void onRequestNativeFailure(String errCode, String errMsg);

    void onRenderSuccess();

    void onRenderFailure(String errCode, String errMsg);

    void onNativeClose();

    void onNativeClicked();
}
