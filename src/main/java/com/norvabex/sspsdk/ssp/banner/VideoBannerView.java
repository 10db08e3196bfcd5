/*
 * Video variant of BannerView that replaces the core image with a VideoPlayerView driven by a
 * BannerPlayerView controller. The sound, replay and VideoState setters must run before
 * initImage(), because createController() reads them. Player callbacks come back through the
 * PlayerEventListener methods. Each writes a state code into the shared VideoState, dispatches an
 * ad event and forwards to the interaction listener. onStart() also signals ReadyListener, which
 * BannerAd turns into render success. clearViews() releases the controller and removes every
 * child.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.view.View;

import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.player.BannerPlayerView;
import com.norvabex.sspsdk.component.player.VideoPlayerView;
import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.ssp.event.AdEventHandler;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频Banner视图，包含视频播放器。
 */
public class VideoBannerView extends BannerView implements BannerPlayerView.PlayerEventListener {

    /**
     * Created in initImage() and released in clearViews(); stays null if no ad was bound.
     */
    private BannerPlayerView controller;
    private IQyBanner.IAdInteractionListener interactionListener;
    private VideoPlayerView playerView;
    /**
     * Both defaults are true, and BannerAd.setupVideo() also sets them to true explicitly.
     */
    private boolean soundOn = true;
    private boolean autoReplay = true;
    private VideoState videoState;                  // BannerAd初始化
    private ReadyListener preparedListener;        // BannerAd中注册

    public interface ReadyListener {
        void onReady();
    }

    public VideoBannerView(Context context) {
        super(context);
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public void setAutoReplay(boolean autoReplay) {
        this.autoReplay = autoReplay;
    }

    public void setVideoState(VideoState videoState) {
        this.videoState = videoState;
    }

    public void setPreparedListener(ReadyListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setInteractionListener(IQyBanner.IAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    protected void initImage() {
        // Without ad data no controller or player is built, so clearViews() finds a null
        // controller.
        if (ad == null) {
            return;
        }

        // The controller is built first because createPlayerView() attaches it to the new player view.
        createController();
        createPlayerView();

        // 视频区域点击、手势监听
        coreImage = playerView;
        // coreImage now points at the player, which lets resolveClickArea() tell player clicks
        // apart from other views.
        coreImage.setId(R.id.qy_banner_core);
        coreImage.setOnClickListener(this);
        coreImage.setOnTouchListener(this);
    }

    @Override
    protected String getImageRatio() {
        // The video banner sizes itself by the style's video ratio instead of the image ratio.
        return bannerStyle.getVideoRadio();
    }

    /**
     * 创建视频播放控制层。
     */
    private void createController() {
        // soundOn, autoReplay and videoState must be set before this runs. BannerAd.setupVideo()
        // sets them right after construction.
        controller = new BannerPlayerView(getContext(), soundOn);
        // The autoReplay flag is handed to the controller as its alt-click setting.
        controller.setAltClickEnabled(autoReplay);
        controller.setVideoState(videoState);
        controller.setEventListener(this);      // 监听播放器事件
    }

    /**
     * 创建视频播放View。
     */
    private void createPlayerView() {
        playerView = new VideoPlayerView(getContext());
        playerView.setControlView(controller);
        playerView.setAdInfo(ad);
    }

    /**
     * State codes written here are 2 for start, 3 for pause, 4 for stop, 10 for complete and -1
     * for error; VideoState.isCompleted() tests for 10.
     */
    private void reportState(int state) {
        if (videoState != null) {
            videoState.setState(state);
        }
    }

    private void reportPosition(int millis) {
        // Positions of 0 or less are ignored, so a start at 0 neither overwrites the position nor
        // sets the ad duration.
        if (videoState != null && millis > 0) {
            videoState.setPosition(millis);
        }
    }

    private void reportProgress(int progress) {
        if (videoState != null) {
            // VideoState keeps the larger value, so progress can only rise here.
            videoState.updateProgress(progress, "state");
        }
    }

    @Override
    public void onStart(int position) {
        reportState(2);
        reportPosition(position);

        // Called on every start, including replays, so BannerAd may report render success more
        // than once.
        if (preparedListener != null) {
            preparedListener.onReady();         // 回调给BannerAd
        }
    }

    @Override
    public void onPause(int position) {
        reportState(3);

        Map<StatKey, Object> param = new HashMap<>(1);
        // The controller's on-screen rect is sent as the view coordinate with this event.
        param.put(StatKey.KEY_VIEW_COORDINATE, CommonUtils.describeViewRect(controller));
        reportEvent(AdEvent.AD_EVENT_START, param);
        if (interactionListener != null) {
            interactionListener.onAdStart();
        }
    }

    /**
     * IQYBanner停止回调
     */
    @Override
    public void onStop(int position) {
        reportState(4);

        if (interactionListener != null) {
            interactionListener.onAdStop();
        }
    }

    @Override
    public void onComplete(int position) {
        hideTitle();
        reportState(10);
        // The completion position is offered as progress, so for example 15000 replaces a stored
        // 12000 but not a larger value.
        reportProgress(position);
        reportEvent(AdEvent.AD_EVENT_COMPLETE, null);

        if (interactionListener != null) {
            interactionListener.onAdComplete();
        }
    }

    @Override
    public void onError(int error) {
        reportState(-1);
        // Because VideoState only raises progress, passing 0 on error leaves the recorded progress
        // unchanged.
        reportProgress(0);
        reportEvent(AdEvent.AD_EVENT_FAILURE_HTTP_ERROR, null);

        if (interactionListener != null) {
            interactionListener.onAdPlayError();
        }
    }

    @Override
    public void onProgressUpdate(int progress) {
        Logger.debugAll("QY_BannerView", "onProgress: ", progress);
        // Progress ticks go only to AdEventHandler and are not written into VideoState.
        AdEventHandler.getInstance().onAdProgress(ad, progress);
    }

    /**
     * 上报广告事件
     */
    private void reportEvent(AdEvent event, Map<StatKey, Object> params) {
        AdEventHandler.getInstance().dispatchAdEvent(ad, event, params);
    }

    @Override
    protected ClickArea resolveClickArea(View v) {
        // Only the player view maps to the player area; every other clicked view counts as
        // GRAPHIC.
        return v == coreImage ? ClickArea.CLICK_AREA_PLAYER : ClickArea.GRAPHIC;
    }

    /**
     * 释放所有Views的引用
     */
    @Override
    public void clearViews() {
        if (controller != null) {
            // The controller is null when initImage() returned early for a missing ad.
            controller.release();
        }
        removeAllViews();
    }
}
