package com.norvabex.sspsdk;

import android.app.Activity;

/**
 * 加载成功的激励视频广告。
 */
public interface IQyRewardVideoAd {

    void setRewardVideoAdInteractionListener(IAdInteractionListener listener);

    boolean showRewardVideoAd(Activity activity);

    void destroy();

    interface IAdInteractionListener {
        /**
         * @param code 2: the ad could not be shown (no context or code id)
         */
        void onVideoError(int code);
    }
}
