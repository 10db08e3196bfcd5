/*
 * Turns the first ad of a parsed server response into a banner view. It picks a video or image
 * view, binds the data, and attaches a 1x1 EmptyView that reports impressions. A video view
 * signals readiness through onReady(), which becomes onStatus(1). If that arrives before any
 * listener is registered, the AtomicBoolean holds it until setBannerInteractionListener() hands it
 * on. Clicks report an event, update AdCache, and let ClickAction decide whether onAdClick()
 * fires. destroy() flushes pingbacks for video, clears the views and stops the visibility check.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.ssp.click.ClickAction;
import com.norvabex.sspsdk.ssp.cache.AdCache;
import com.norvabex.sspsdk.ssp.event.AdEventHandler;
import com.norvabex.sspsdk.ssp.event.PingbackSender;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class BannerAd implements IQyBanner, VideoBannerView.ReadyListener, ClickCallback {

    private Context context;
    /**
     * First entry of the slot's ad list; stays null when that list is null or empty.
     */
    private AdInfo adData;
    /**
     * Stays null when init() returns early, so getBannerView() returns null and BannerAdLoader
     * reports error 3.
     */
    private BannerView bannerView;
    private EmptyView container;
    /**
     * Created only for video banners; for image banners it stays null, and a non-button click
     * stores that null in AdCache.
     */
    private VideoState videoState;
    private QyBannerStyle bannerStyle;
    /**
     * 接入方设置的回调函数。
     */
    private IAdInteractionListener interactionListener;
    /**
     * 记录加载成功时是否尚未注册监听器。
     * 如果是，会在后续`setBannerInteractionListener()`中延后调用`onRenderSuccess()`。
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * 实例化Banner广告对象，同时会完成数据绑定，注册到View的事件监听等。
     * @param context 请求广告所用的Context
     * @param adSlot 已经解析好服务端返回的数据
     * @param slot SDK定义的广告默认参数。
     */
    BannerAd(Context context, AdSlot adSlot, QyAdSlot slot) {
        this.context = context;
        // The context is stored before init() because createView() and addToContainer() both build
        // views with it.
        init(adSlot, slot);
    }

    /**
     * 按照服务器返回的数据初始化广告视图。
     */
    void init(AdSlot adSlot, QyAdSlot qyAdSlot) {
        // 取第一个
        List<AdInfo> ads = adSlot.getAds();
        // On a null or empty list every view field stays null and no EmptyView is attached.
        if (ads == null || ads.size() == 0) {
            Logger.debugAll("ssp_banner", "init: no ad!");
            return;
        }

        adData = ads.get(0);
        // A blank creative URL also ends setup with bannerView still null.
        if (StringUtils.isBlank(adData.getCreativeUrl())) {
            Logger.debugAll("ssp_banner", "init: empty url or empty renderType");
            return;
        }

        // isPlayableVideo() alone picks the view class, and isVideo() later tests that class with
        // instanceof.
        bannerView = createView(adData.isPlayableVideo());   // 创建banner类型
        bannerStyle = qyAdSlot.getQyBannerStyle();

        bannerView.setClickCallback(this);
        // The video settings are applied before bind(), so the view already holds its sound,
        // replay and state values when the data is bound.
        if (isVideo()) {                                    // 视频类型：创建video类型
            setupVideo(adData);
        }

        // 进行数据绑定
        bannerView.bind(adData, bannerStyle);

        // The impression tracker is added only after binding, as a child of the banner view
        // itself.
        addToContainer(bannerView);
    }

    /**
     * 配置视频参数
     */
    private void setupVideo(AdInfo adData) {
        VideoBannerView vView = (VideoBannerView) bannerView;

        // A single VideoState per ad, shared with the view, its controller, the listener set by
        // propagateListener(), and AdCache on non-button clicks.
        videoState = new VideoState(adData);

        vView.setSoundOn(true);
        vView.setAutoReplay(true);
        vView.setVideoState(videoState);
        vView.setPreparedListener(this);

        // Replaces VideoState's default of visible with the ad's auto-play flag.
        videoState.setVisible(adData.isAutoPlay());
    }

    /**
     * 根据类型创建banner的view.
     * @param playable 是否为video
     * @return banner的view.
     */
    private BannerView createView(boolean playable) {
        return playable ? new VideoBannerView(context) : new BannerView(context);
    }

    /**
     * 向view中加入自定义的EmptyView，以监听View的曝光等事件。
     */
    private void addToContainer(ViewGroup parent) {
        // A 1x1 child centred in the banner, so the tracker takes one pixel and does not change
        // the layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        params.gravity = Gravity.CENTER;

        container = new EmptyView(context, parent);
        parent.addView(container, params);
        container.setMode(AdType.BANNER.getCode());

        container.setListener(new EmptyView.ShowListener() {
            @Override
            public void onFocusChanged(boolean hasWindowFocus) {
                Logger.debugAll("ssp_banner", "onWindowFocusChanged: ", hasWindowFocus);
            }

            @Override
            public void onAttach() {
                Logger.debugAll("ssp_banner", "onAddToWindow: ");
            }

            @Override
            public void onDetach() {
                Logger.debugAll("ssp_banner", "onDetached: ");
            }

            @Override
            public void onShown(View v) {
                Logger.debugAll("ssp_banner", "onImpression: ");

                // Each onShown() dispatches an impression carrying the parent's on-screen rect,
                // then notifies the listener if one is set.
                Map<StatKey, Object> map = new HashMap<>(2);
                map.put(StatKey.KEY_VIEW_COORDINATE, CommonUtils.describeViewRect(parent));
                AdEventHandler.getInstance().dispatchAdEvent(adData, AdEvent.AD_EVENT_IMPRESION, map);

                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }
        });
        // Visibility checking is turned on last, after the listener is in place, so no show event
        // arrives without a handler.
        container.setNeedCheckingShow(true);    // 检测可见
    }

    /**
     * 返回底层的Banner view, 包括视频类型和普通图片。
     * @return 根view.
     */
    @Override
    public View getBannerView() {
        return bannerView;
    }

    /**
     * 是否为视频
     * @return true if video.
     */
    private boolean isVideo() {
        // Also false when init() returned before creating a view.
        return bannerView instanceof VideoBannerView;
    }

    /**
     * 返回底层的渲染类型，类型为"video"和"image".
     */
    @Override
    public String getRenderType() {
        // Reports "image" as well when no view was created.
        return isVideo() ? "video" : "image";
    }

    @Override
    public QyBannerStyle getQyBannerStyle() {
        return this.bannerStyle;
    }

    @Override
    public void setBannerInteractionListener(IAdInteractionListener listener) {
        // The held success goes once, to the first non-null listener.
        this.interactionListener = listener;
        // Runs on every call, including null, so a cleared listener is also cleared in the video
        // state and view.
        propagateListener();

        // 延后onRenderSuccess()回调在用户注册监听器后
        if (interactionListener != null && loaded.getAndSet(false)) {
            // For example, onStatus(1) with no listener sets loaded to true;
            // setBannerInteractionListener(l) then flips it to false and calls l.onRenderSuccess()
            // once, and a later call with l2 sees false and fires nothing.
            interactionListener.onRenderSuccess();  // 加载成功
        }
    }

    /**
     * 传递监听器到视频中的用户监听
     */
    private void propagateListener() {
        // Image banners have no video state, so the listener stays only in this object.
        if (isVideo() && videoState != null) {
            videoState.setListener(interactionListener);
            ((VideoBannerView) bannerView).setInteractionListener(interactionListener);
        }
    }

    @Override
    public void onReady() {
        // Readiness goes through onStatus() with extra 1, which is the only value that triggers
        // onRenderSuccess().
        onStatus(1);
    }

    @Override
    public void onStatus(int extra) {
        Logger.debugAll("ssp_banner", "onLoad: ", extra);

        // Other values are only logged.
        if (extra == 1) {
            // Repeated onStatus(1) calls before registration just keep the flag true, which gives
            // one deferred callback.
            if (interactionListener != null) {
                interactionListener.onRenderSuccess();
            } else {
                // 未注册监听器，暂存状态，由setBannerInteractionListener()进行回调。
                loaded.set(true);
            }
        }
    }

    /**
     * 点击行为触发
     * @param clickData 点击数据
     */
    @Override
    public void onClick(ClickData clickData) {
        // 上报点击事件
        Map<StatKey, Object> map = CommonUtils.buildClickParams(clickData, bannerView);
        // The click is reported before ClickAction runs, so it is counted even when the action
        // later suppresses onAdClick().
        AdEventHandler.getInstance().dispatchAdEvent(adData, AdEvent.AD_EVENT_CLICK, map);

        // Button clicks clear AdCache. Other areas store this ad's videoState there, which
        // is null for image banners.
        if (clickData.getClickArea() == ClickArea.BUTTON) {
            AdCache.clear();
        } else {
            AdCache.set(videoState);
        }

        // 控制是否调用`onAdClick()`回调
        int action = ClickAction.handleClick(context, adData, clickData);
        // A result of -1 ends handling without onAdClick(); 4 also dispatches a deeplink event
        // before onAdClick().
        if (action == -1) {
            return;
        }
        if (action == 4) {
            AdEventHandler.getInstance().dispatchAdEvent(adData, AdEvent.AD_EVENT_DEEPLINK, null);
        }

        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    /**
     * 释放底层资源。
     */
    @Override
    public void destroy() {
        if (isVideo()) {
            // Pending pingbacks on the shared sender are flushed only when tearing down a video
            // banner.
            PingbackSender.getInstance().flushAll();
        }
        // Null checks cover an init() that returned before any view or tracker existed.
        if (bannerView != null) {
            bannerView.clearViews();
        }
        if (container != null) {
            container.cancelCheckShow();
        }
    }
}
