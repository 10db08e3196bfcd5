/*
 * Plays a pre-roll video ad: the constructor builds a VideoPlayerView with a RollAdVideoView
 * control layer from the slot's first ad and registers itself as the player's PlaybackEvents. The
 * player reports state codes, progress and clicks from its report thread; each becomes an ad
 * event, and listener calls are posted to the main thread. The started and completed flags limit
 * onAdStart and onAdComplete to one call each, while a start event is reported every time playback
 * starts.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.view.View;

import com.norvabex.sspsdk.component.player.RollAdVideoView;
import com.norvabex.sspsdk.component.player.VideoPlayerView;
import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.ssp.click.ClickAction;
import com.norvabex.sspsdk.ssp.event.AdEventHandler;
import com.norvabex.sspsdk.ssp.event.PlaybackEvents;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.List;
import java.util.function.Consumer;

/**
 * 贴片广告：播放槽位中的第一条视频广告(VideoPlayerView + RollAdVideoView控制层)，
 * 把播放状态、进度和点击上报，并回调给接入方。
 */
public class RollAd implements PlaybackEvents {

    /**
     * 贴片广告的回调，都在主线程
     */
    public interface IAdInteractionListener {
        void onAdStart();

        void onAdClick();

        void onAdSkip();

        void onAdComplete();

        void onAdPlayError();
    }

    private final Context context;
    private AdInfo ad;
    private VideoPlayerView playerView;
    private IAdInteractionListener interactionListener;
    private boolean started = false;
    private boolean completed = false;

    public RollAd(Context context, AdSlot adSlot) {
        this.context = context;
        List<AdInfo> ads = adSlot.getAds();
        // No ad or no video leaves the view null, which the loader reports as error 4.
        if (ads == null || ads.isEmpty() || StringUtils.isBlank(ads.get(0).getCreativeUrl())) {
            Logger.debugAll("ssp_roll", "init: no ad!");
            return;
        }
        ad = ads.get(0);

        RollAdVideoView controlView = new RollAdVideoView(context);
        // The skip countdown shows only for ads marked skippable.
        controlView.setSkipCountdownEnabled(ad.isPreRollSkippable());
        playerView = new VideoPlayerView(context);
        playerView.setAdReport(this);
        playerView.setControlView(controlView);
        // The player reads the total length as its width and the skip time as its height; the
        // guide time after the video shows the end card.
        playerView.setAdInfoWithSize(ad, ad.getTotalDuration(), ad.getSkipDuration());
    }

    /**
     * 贴片视图，加入界面后开始播放；无广告时为null
     */
    public View getRollView() {
        return playerView;
    }

    public void setRollAdInteractionListener(IAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void destroy() {
        if (playerView != null) {
            // Releases the player; the view is null when the constructor found no ad.
            playerView.release();
        }
        // Clearing the listener also silences callbacks already posted by notifyListener, which
        // read the field when they run.
        interactionListener = null;
    }

    /**
     * Runs on the control view's report thread; listener calls move to the main thread.
     */
    @Override
    public void reportState(int state) {
        switch (state) {
            case 3:
                // 开始播放(包括暂停后继续)；贴片的start同时计曝光
                AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_START, null);
                // Resuming after a pause reports start again but does not repeat onAdStart.
                if (!started) {
                    started = true;
                    notifyListener(IAdInteractionListener::onAdStart);
                }
                break;
            case 10:
                // Completion is reported once, even if the player sends state 10 more than once.
                if (!completed) {
                    completed = true;
                    AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_COMPLETE, null);
                    notifyListener(IAdInteractionListener::onAdComplete);
                }
                break;
            // Each state 11 reports a skip and calls onAdSkip; unlike start and completion there
            // is no flag.
            case 11:
                // 跳过
                AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_SKIP, null);
                notifyListener(IAdInteractionListener::onAdSkip);
                break;
            // State -1 goes through reportCreativeEvent as an HTTP failure, then onAdPlayError.
            case -1:
                AdEventHandler.getInstance().reportCreativeEvent(ad, AdEvent.AD_EVENT_FAILURE_HTTP_ERROR, null);
                notifyListener(IAdInteractionListener::onAdPlayError);
                break;
            default:
                break;
        }
    }

    @Override
    public void reportProgress(int playedMs) {
        // Played time in ms is forwarded unchanged on every report.
        AdEventHandler.getInstance().onAdProgress(ad, playedMs);
    }

    @Override
    public void reportClick(ClickData clickData) {
        // Click handling moves to the main thread, so onAdClick arrives there like the other
        // callbacks.
        ThreadManager.getInstance().postToMain(() -> onClick(clickData));
    }

    private void onClick(ClickData clickData) {
        AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_CLICK,
                CommonUtils.buildClickParams(clickData, playerView));
        int action = ClickAction.handleClick(context, ad, clickData);
        // -1 stops without onAdClick; 4 first reports a deeplink event. The click event itself is
        // sent either way.
        if (action == -1) {
            return;
        }
        if (action == 4) {
            AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_DEEPLINK, null);
        }
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    private void notifyListener(Consumer<IAdInteractionListener> call) {
        ThreadManager.getInstance().postToMain(() -> {
            // The listener is read when the task runs, not when it is posted.
            if (interactionListener != null) {
                call.accept(interactionListener);
            }
        });
    }
}
