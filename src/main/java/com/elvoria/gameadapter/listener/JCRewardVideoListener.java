/*
 * onRewarded carries whether the reward was granted, separately from onShowVideoEnd and
 * onVideoClosed.
 */
package com.elvoria.gameadapter.listener;

/**
 * 激励视频广告回调
 */
public interface JCRewardVideoListener {
    void onShowVideoSuccess();

    void onShowVideoFailure(String errCode, String errMsg);

    void onShowVideoEnd();

    void onRequestVideoSuccess();

    void onRequestVideoFailure(String errCode, String errMsg);

    void onRewarded(boolean isRewarded);

    void onVideoClosed();

    void onVideoClick();
}
