/*
 * Requests one banner ad and reports the outcome to the caller's listener. On success, the first
 * parsed AdSlot becomes a BannerAd. onError(3) is sent when no view was built, and onError(2) when
 * construction or the load callback throws. Request failures pass their own code through
 * unchanged.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.view.View;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.ssp.request.AdRequest;
import com.norvabex.sspsdk.ssp.request.RequestCallback;
import com.norvabex.sspsdk.util.Logger;

public class BannerAdLoader {

    /**
     * 封装了对外接口，请求一次广告，回调结果。
     * @param context 用作请求的上下文
     * @param slot 广告位参数
     * @param listener 结果回调
     */
    public static void load(final Context context, final QyAdSlot slot, final IQYNative.BannerAdListener listener) {
        AdRequest.builder()
                 .requestType(AdType.BANNER)
                 .slot(slot)
                 .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(AdSlot first) {
                        try {
                            IQyBanner ad = new BannerAd(context, first, slot);
                            View view = ad.getBannerView();
                            // The view is null when the response held no ad or a blank creative
                            // URL.
                            if (view != null) {
                                listener.onBannerAdLoad(ad);
                            } else {
                                listener.onError(3);
                            }
                        } catch (Exception ex) {
                            Logger.debugAll("ssp_Banner", "onSuccess: ", ex);
                            // This also catches exceptions thrown by onBannerAdLoad() itself, so
                            // the listener can get onError(2) after a successful load call.
                            listener.onError(2);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        try {
                            // Exceptions thrown by the listener are logged and swallowed instead
                            // of escaping into the request callback.
                            listener.onError(code);
                        } catch (Throwable ex) {
                            Logger.debugAll("ssp_Banner", "onError: ", ex);
                        }
                    }
                })
                .build()
                .load();
    }
}
