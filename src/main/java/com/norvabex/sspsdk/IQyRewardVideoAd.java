package com.norvabex.sspsdk;

import android.app.Activity;

/**
 * 加载成功的激励视频广告。
 */
public interface IQyRewardVideoAd {

    void setRewardVideoAdInteractionListener(IAdInteractionListener listener);

    boolean showRewardVideoAd(Activity activity);

    void destroy();

    /**
     * 激励视频页(QyTrueViewActivity)的回调，都在主线程
     */
    interface IAdInteractionListener {
        /**
         * @param code 2: the ad could not be shown (no context or code id); 3: no loaded ad left
         *             (each ad shows once); 4: the video failed to play
         */
        void onVideoError(int code);

        /** 视频开始播放 */
        void onAdShow();

        void onAdClick();

        /** 视频播放完成 */
        void onVideoComplete();

        /** 播放到计费点(trueview)，可以发放奖励；每次展示最多一次 */
        void onRewardVerify();

        void onAdClose();
    }
}
