/*
 * Runs one splash ad: load sends a live request through SplashLoader and, on the main-thread
 * handler, binds the first ad into a SplashView and hands it to the app. The view calls onStatus
 * with 1 once the creative is ready, which reports the impression and starts a one-second
 * countdown kept on mainHandler. A skip, a click that ClickAction handles, the end of the
 * countdown or the view leaving the window all go through finish(), after which the finished flag
 * makes every later status, click or tick do nothing.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.component.media.CreativeCacheManager;
import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.ssp.click.ClickAction;
import com.norvabex.sspsdk.ssp.event.AdEventHandler;
import com.norvabex.sspsdk.ssp.request.RequestCallback;
import com.norvabex.sspsdk.ssp.request.SplashLoader;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开屏广告：实时请求(失败时用预加载的响应)，请求返回后预加载下一次的响应和创意；
 * 创意就绪后开始倒计时，点击、跳过和倒计时结束都回调给接入方。所有回调都在主线程。
 */
public class SplashAd implements ClickCallback, View.OnAttachStateChangeListener {

    /** 广告没有时长时的倒计时(秒) */
    private static final int DEFAULT_COUNTDOWN = 5;

    private final Context context;
    private final Handler mainHandler = new Handler(ThreadManager.getInstance().getLooper(0));
    private final Runnable countdownTask = this::onCountdown;
    private IQYNative.SplashAdListener listener;
    private SplashView splashView;
    private AdInfo ad;
    private int remaining;
    private boolean shown = false;
    private boolean finished = false;

    public SplashAd(Context context) {
        this.context = context;
    }

    public void load(QyAdSlot slot, IQYNative.SplashAdListener listener) {
        this.listener = listener;
        new SplashLoader().requestAd(slot, new RequestCallback() {
            @Override
            public void onSuccess(AdSlot adSlot) {
                mainHandler.post(() -> {
                    bind(adSlot);
                    // The next response is preloaded only after this one is bound.
                    preload(slot);
                });
            }

            @Override
            public void onError(int code) {
                // Preloading runs on failure too, on the callback's own thread, before the error
                // is posted.
                preload(slot);
                mainHandler.post(() -> listener.onError(code));
            }
        });
    }

    /**
     * After the live answer (and its creative) is in hand: the next launch replays this response
     * when its live request fails, and shows the creatives cached here.
     */
    private static void preload(QyAdSlot slot) {
        if (slot.isSupportPreRequest()) {
            // The cache method reference binds the CreativeCacheManager instance at this call.
            SplashLoader.preRequestAd(slot, CreativeCacheManager.getInstance()::cache);
        }
    }

    private void bind(AdSlot adSlot) {
        List<AdInfo> ads = adSlot.getAds();
        if (ads == null || ads.isEmpty()) {
            // An empty slot reports error 3 and creates no view.
            listener.onError(3);
            return;
        }
        ad = ads.get(0);
        // Duration is in ms and truncated to whole seconds: 3500 gives 3, and 0 or less uses 5. A
        // duration under 1000 gives 0, which ends the ad on the first tick.
        remaining = ad.getDuration() > 0 ? ad.getDuration() / 1000 : DEFAULT_COUNTDOWN;
        splashView = new SplashView(context);
        // The view holds its callback weakly; this listener keeps the ad alive with the view.
        splashView.addOnAttachStateChangeListener(this);
        splashView.setCallback(this);
        // The app's own icon is the product logo under the creative.
        splashView.bindCreative(ad, true, context.getApplicationInfo().icon);
        splashView.muteVideo();
        listener.onSplashAdLoad(splashView);
    }

    /**
     * SplashView通过onStatus传倒计时通道的值：1表示创意就绪(图片加载完成或视频准备完成)
     */
    @Override
    public void onStatus(int code) {
        // The shown flag keeps the impression and the countdown start to the first ready signal.
        if (code != 1 || shown || finished) {
            return;
        }
        shown = true;
        Map<StatKey, Object> map = new HashMap<>(2);
        map.put(StatKey.KEY_VIEW_COORDINATE, CommonUtils.describeViewRect(splashView));
        AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_IMPRESION, map);
        listener.onAdShow();
        onCountdown();
    }

    private void onCountdown() {
        if (finished) {
            return;
        }
        // With 3 seconds the view shows 3, 2, 1 one second apart, and the next tick, 3 seconds
        // after showing, reports time over.
        if (remaining <= 0) {
            finish();
            listener.onAdTimeOver();
            return;
        }
        splashView.updateCountdown(remaining--);
        mainHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * 点击：CLOSE为跳过，其余为创意点击
     */
    @Override
    public void onClick(ClickData clickData) {
        if (finished) {
            return;
        }
        AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_CLICK,
                CommonUtils.buildClickParams(clickData, splashView));
        if (clickData.getClickArea() == ClickArea.CLOSE) {
            // finish() comes before the callback, so a tick or click during it finds finished set.
            finish();
            listener.onAdSkip();
            return;
        }
        int action = ClickAction.handleClick(context, ad, clickData);
        // -1 leaves the splash running without onAdClick; 4 adds a deeplink event.
        if (action == -1) {
            return;
        }
        if (action == 4) {
            AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_DEEPLINK, null);
        }
        // The landing page or app takes over, so the splash ends here.
        finish();
        listener.onAdClick();
    }

    private void finish() {
        finished = true;
        // Removing the pending tick stops the countdown before it can report time over.
        mainHandler.removeCallbacks(countdownTask);
        splashView.pauseVideo();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The app took the splash away: no countdown or callback after that.
        if (!finished) {
            finish();
        }
    }
}
