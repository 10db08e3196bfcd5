/*
 * onClosedInter carries an isActive flag, and video interstitials report through their own show
 * success and failure pair.
 */
package com.elvoria.gameadapter.listener;

/**
 * 插屏广告回调
 */
public interface JCInterstitialListener {
    void onRequestInterSuccess();

    void onRequestInterFailure(String errCode, String errMsg);

    void onShowInterSuccess();

    void onShowInterFailure(String errCode, String errMsg);

    void onShowInterVideoSuccess();

    void onShowInterVideoFailure(String errCode, String errMsg);

    void onClosedInter(boolean isActive);

    void onClickInter();
}
