/*
 * Provides the ad-loading entry points for four ad types: roll, banner, splash and reward video.
 * Each method first rejects a blank code id. It then starts the request for that type. Roll and
 * reward requests go through an AdRequest builder. Banner loading is handed to BannerAdLoader, and
 * splash loading to a SplashAd. For roll, banner and reward ads, the result is re-posted to one
 * shared Handler, so the caller's listener runs on that Handler's looper. Splash results and
 * blank-id errors are not re-posted.
 */
package com.norvabex.sspsdk.ssp;

import android.content.Context;
import android.os.Handler;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.ssp.callback.AdCallback;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.ssp.banner.BannerAdLoader;
import com.norvabex.sspsdk.ssp.banner.RewardVideoAdControl;
import com.norvabex.sspsdk.ssp.banner.RollAd;
import com.norvabex.sspsdk.ssp.banner.SplashAd;
import com.norvabex.sspsdk.ssp.request.AdRequest;
import com.norvabex.sspsdk.ssp.request.RequestCallback;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

public class NativeAdLoader implements IQYNative {

    private Context context;
    /**
     * Bound to looper 0 from ThreadManager. Roll, banner and reward results are posted through it,
     * so listener code must expect that thread.
     */
    private Handler mainHandler;

    public NativeAdLoader(final Context context) {
        this.context = context;
        // Stores the context globally before any load, because SspConfig and other static helpers
        // read it through ContextHolder.
        ContextHolder.setContext(context);
        mainHandler = new Handler(ThreadManager.getInstance().getLooper(0));
    }

    @Override
    public void loadRollAd(final QyAdSlot slot, final RollAdListener listener) {
        // A blank code id sends error 2 straight to the listener on the calling thread, and no
        // request starts. The slot itself must be non-null, since its code id is read here.
        if (isInvalidCodeId(slot.getCodeId(), listener)) {
            return;
        }

        Logger.debugAll("loadRollAd", slot.getCodeId());
        AdRequest.builder()
                .slot(slot)
                .requestType(AdType.ROLL).callback(new RequestCallback() {
            @Override
            public void onSuccess(AdSlot adSlot) {
                RollAd rollAd = new RollAd(context, adSlot);
                // A RollAd built without a view is reported as error code 4 instead of being
                // delivered.
                if (rollAd.getRollView() != null) {
                    mainHandler.post(()->{
                        notifyRollLoaded(listener, rollAd);

                    });
                } else {
                    mainHandler.post(() -> {
                        notifyRollFailed(listener);
                    });
                }
            }

            @Override
            public void onError(int code) {
                mainHandler.post(() -> {
                    notifyRollError(listener, code);
                });
            }

            private void notifyRollLoaded(RollAdListener listener, RollAd rollAd) {
                listener.onRollAdLoad(rollAd);
            }

            private void notifyRollFailed(RollAdListener listener) {
                listener.onError(4);
            }

            private void notifyRollError(RollAdListener listener, int code) {
                listener.onError(code);
            }
        }).build().load();
    }

    @Override
    public void loadBannerAd(final QyAdSlot slot, final BannerAdListener listener) {
        if (isInvalidCodeId(slot.getCodeId(), listener)) {
            return;
        }

        Logger.debugAll("loadBannerAd", slot.getCodeId());
        // This wrapper listener changes nothing in the banner result. It only moves each callback
        // onto mainHandler before passing it on.
        BannerAdLoader.load(context, slot, new BannerAdListener() {
            @Override
            public void onError(final int code) {
                mainHandler.post(() -> {
                    notifyBannerError(listener, code);
                });
            }

            @Override
            public void onBannerAdLoad(IQyBanner ad) {
                mainHandler.post(() -> {
                    notifyBannerLoaded(listener, ad);
                });
            }

            private void notifyBannerError(BannerAdListener listener, int code) {
                listener.onError(code);
            }

            private void notifyBannerLoaded(BannerAdListener listener, IQyBanner ad) {
                listener.onBannerAdLoad(ad);
            }
        });
    }

    @Override
    public void loadSplashAd(final QyAdSlot slot, final SplashAdListener listener) {
        if (isInvalidCodeId(slot.getCodeId(), listener)) {
            return;
        }
        Logger.debugAll("loadSplashAd: ", slot.getCodeId());
        // Splash ads pass the caller's listener directly, so their callbacks arrive on whatever
        // thread SplashAd uses.
        new SplashAd(context).load(slot, listener);
    }

    @Override
    public void loadRewardVideoAd(final QyAdSlot slot, final RewardVideoAdListener listener) {
        if (isInvalidCodeId(slot.getCodeId(), listener)) {
            return;
        }

        Logger.debugAll("loadRewardVideoAd", slot.getCodeId());
        AdRequest.builder()
                .slot(slot)
                .requestType(AdType.REWARD).callback(new RequestCallback() {
            @Override
            public void onSuccess(AdSlot adSlot) {
                // The reward control is built on the request-callback thread and only then posted.
                // Its code id and orientation come from the caller's slot, not from adSlot.
                RewardVideoAdControl rewardVideoAd = new RewardVideoAdControl(context, slot.getCodeId(), slot.getRewardVideoAdOrientation(), adSlot);
                mainHandler.post(() -> {
                    notifyRewardLoaded(listener, rewardVideoAd);
                });
            }

            @Override
            public void onError(int code) {
                mainHandler.post(() -> {
                    notifyRewardError(listener, code);
                });
            }

            private void notifyRewardLoaded(RewardVideoAdListener listener, RewardVideoAdControl rewardVideoAd) {
                listener.onRewardVideoAdLoad(rewardVideoAd);
            }

            private void notifyRewardFailed(RewardVideoAdListener listener) {
                listener.onError(4);
            }

            private void notifyRewardError(RewardVideoAdListener listener, int code) {
                listener.onError(code);
            }
        }).build().load();
    }

    /**
     * Returns true for a blank code id and reports error 2 when a listener is given. With a null
     * listener the rejection is silent.
     */
    private boolean isInvalidCodeId(final String codeId, final AdCallback listener) {
        if (StringUtils.isBlank(codeId)) {
            if (listener != null) {
                listener.onError(2);
            }
            return true;
        }
        return false;
    }
}
