package com.norvabex.sspsdk;

import android.view.View;

/**
 * 加载成功的 banner 广告。
 */
public interface IQyBanner {

    View getBannerView();

    String getRenderType();

    QyBannerStyle getQyBannerStyle();

    void setBannerInteractionListener(IAdInteractionListener listener);

    void destroy();

    /**
     * The video callbacks are raised only by video banners.
     */
    interface IAdInteractionListener {
        void onAdShow();

        void onRenderSuccess();

        void onAdClick();

        void onAdStart();

        void onAdStop();

        void onAdComplete();

        void onAdPlayError();
    }
}
