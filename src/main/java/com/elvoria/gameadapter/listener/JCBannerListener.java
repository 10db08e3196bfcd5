/*
 * Banner callbacks come in request, show and refresh pairs, and each failure carries a string code
 * and message; onClickBanner also gets an id.
 */
package com.elvoria.gameadapter.listener;

/**
 * Banner 广告回调
 */
public interface JCBannerListener {
    void onRequestBannerSuccess();

    void onRequestBannerFailure(String errCode, String errMsg);

    void onShowBannerSuccess();

    void onShowBannerFailure(String errCode, String errMsg);

    void onRefreshBannerSuccess();

    void onRefreshBannerFailure(String errCode, String errMsg);

    void onClickBanner(String id);
}
