/*
 * Drives the overlay controls of a banner video ad on top of a PlaybackControl. It reacts to
 * numeric player states by switching the loading, cover, error, completed and volume views, and
 * forwards start, pause, stop, error, complete and progress events to a PlayerEventListener. It
 * also builds an end card whose clicks dispatch ad events. Playback is gated by isPlayAllowed,
 * which needs both the visibility tracker's flag and the VideoState's own visibility; window
 * focus, attach and detach start or stop the tracker, pause playback and stop volume monitoring.
 * setVideoState and setController must be called before attachment or state 1, because those paths
 * use adModel and controller without null checks.
 */
package com.norvabex.sspsdk.component.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.banner.ClickData;
import com.norvabex.sspsdk.ssp.banner.RollCompleteOverlay;
import com.norvabex.sspsdk.ssp.banner.VideoState;
import com.norvabex.sspsdk.ssp.cache.AdCache;
import com.norvabex.sspsdk.ssp.click.ClickAction;
import com.norvabex.sspsdk.ssp.event.AdEventHandler;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.VideoThumbnails;
import com.norvabex.sspsdk.util.ViewVisibilityTracker;

import org.json.JSONObject;

/**
 * 播放器UI控制
 */
public class BannerPlayerView extends BasePlayerView implements View.OnClickListener {

    private Context context;
    /**
     * Built on a ThreadManager looper in initComponents; onPositionChanged posts progress
     * notifications here, so onProgressUpdate runs on that looper's thread rather than the
     * caller's.
     */
    private Handler handler;

    /**
     * These ad fields stay at their defaults until loadAdInfo runs in state 1; loadCoverImage and
     * buildEndCard read them afterwards.
     */
    private ClickThroughType clickThroughType = ClickThroughType.UNKNOWN;
    private String clickThroughUrl = "";
    private String appIcon = "";
    private String appName = "";
    private String apkName = "";
    private String videoUrl = "";
    private String background = "";
    private String buttonText = "";

    /**
     * When true, requestAudioFocus and setMuted return early, state 1 forces volume 0 and unhooks
     * the volume button, and updateVisibility keeps that button hidden.
     */
    private boolean audioDisabled = true;
    /**
     * Chooses ClickAction.handleClick when true and ClickAction.handleDirectAction when false in
     * onAdClick.
     */
    private boolean altClickEnabled = true;

    private VolumeObserver mVolumeObserver;
    private AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    private PlayerEventListener eventListener;

    private LinearLayout loadingLayout;
    private ImageView centerStartButton;
    private QYNiceImageView coverImage;
    private LinearLayout errorLayout;
    private TextView retryButton;
    private TextView replayButton;
    private FrameLayout completedLayout;
    private ImageView volumeButton;

    /**
     * Per-ad state shared with the caller: player state, saved progress, cached cover frame,
     * completion and model visibility.
     */
    private VideoState adModel;
    /**
     * Toggled only by the volume button; while true, applyVolume ignores system volume changes,
     * and a focus gain re-applies it through setMuted.
     */
    private boolean muted = false;
    /**
     * Set by the visibility tracker. isPlayAllowed() combines it with adModel.isVisible().
     */
    private boolean visible;

    private ViewVisibilityTracker visibilityTracker;
    private ViewVisibilityTracker.Listener visibilityListener = new ViewVisibilityTracker.Listener() {
        @Override
        public void onVisible() {
            visible = true;
            // Only states 2 and 4 resume when the view becomes visible. They resume only if
            // isPlayAllowed() also holds, because onCenterButtonClick ignores false.
            if (adModel.getState() == 2 || adModel.getState() == 4) {
                onCenterButtonClick(isPlayAllowed());
            }
        }

        @Override
        public void onInvisible() {
            visible = false;
            // Only state 3 is paused when the view is hidden, and pausePlayback saves progress
            // before pausing.
            if (adModel.getState() == 3) {
                pausePlayback();
            }
        }
    };

    /**
     * Inflates the controls and creates the volume observer, audio manager and handler; the
     * controller and VideoState still have to be supplied separately.
     */
    public BannerPlayerView(Context context, boolean audioDisabled) {
        super(context);
        this.context = context;
        this.audioDisabled = audioDisabled;
        initViews();
        initComponents();
    }

    private void initViews() {
        // Attaches the inflated layout to this FrameLayout so the findViewById calls below resolve
        // its children.
        LayoutInflater.from(context).inflate(R.layout.layout_qy_banner_video_ad_palyer_controller, this, true);
        centerStartButton = findViewById(R.id.qy_banner_ad_player_center_start);
        volumeButton = findViewById(R.id.qy_banner_ad_player_volume);
        coverImage = findViewById(R.id.qy_banner_ad_player_cover_image);
        errorLayout = findViewById(R.id.qy_banner_ad_player_error);
        retryButton = findViewById(R.id.qy_banner_ad_player_retry);
        replayButton = findViewById(R.id.qy_banner_ad_player_completed_replay);
        completedLayout = findViewById(R.id.qy_banner_ad_player_completed);
        loadingLayout = findViewById(R.id.qy_banner_ad_player_loading);

        centerStartButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
    }

    private void initComponents() {
        mVolumeObserver = new VolumeObserver(context);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler(ThreadManager.getInstance().getLooper(4));
    }

    public void setAltClickEnabled(boolean enabled) {
        this.altClickEnabled = enabled;
    }

    @Override
    public void setController(PlaybackControl controller) {
        this.controller = controller;
    }

    public void setEventListener(PlayerEventListener listener) {
        this.eventListener = listener;
    }

    public void setVideoState(VideoState model) {
        this.adModel = model;
    }

    /**
     * Example: state 1 with adModel.isVisible() true shows loading and cover and hides the start
     * button, while with it false it shows the start button and cover; state 10 shows only the
     * completed layout and replay button; state 3 hides everything but the volume button.
     */
    private void updateVisibility(int state) {
        centerStartButton.setVisibility(View.GONE);
        centerStartButton.setVisibility(state == 1 && !adModel.isVisible() ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(state == 1 && adModel.isVisible() ? View.VISIBLE : View.GONE);
        coverImage.setVisibility(state == 1 || state == 4 ? VISIBLE : GONE);
        errorLayout.setVisibility(state == -1 ? View.VISIBLE : View.GONE);
        completedLayout.setVisibility(state == 10 ? View.VISIBLE : View.GONE);
        // 重播按钮
        replayButton.setVisibility(state == 10 ? View.VISIBLE : View.GONE);
        // 静音按钮
        volumeButton.setVisibility(!audioDisabled && state != 10 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns 0 when no VideoState has been set.
     */
    public int getSavedPosition() {
        return adModel != null ? adModel.getProgress() : 0;
    }

    @Override
    protected void onStateChanged(int state) {
        switch (state) {
            case 1:
                // State 1 runs setup in this order: audio focus, window focus listener, volume, ad
                // fields, then cover and visibility.
                requestAudioFocus();
                registerWindowFocusListener();
                setupVolume();
                // Must run before loadCoverImage, which reads background and videoUrl. Without it,
                // those fields keep their previous values.
                loadAdInfo();
                loadCoverImage();
                updateVisibility(1);
                break;
            case 2:
                if (eventListener != null && controller != null) {
                    eventListener.onStart(controller.getDuration());
                }
                break;
            case 3:
                updateVisibility(3);
                if (eventListener != null && controller != null) {
                    eventListener.onPause(controller.getCurrentPosition());
                }
                break;
            case 4:
                updateVisibility(4);
                if (eventListener != null && controller != null) {
                    eventListener.onStop(controller.getCurrentPosition());
                }
                break;
            case -1:
                updateVisibility(-1);
                if (eventListener != null && controller != null) {
                    eventListener.onError(controller.getCurrentPosition());
                }
                break;
            case 10:
                // On completion audio focus is released, the end card is built from the fields
                // loaded in state 1, and the tracker and volume observer stop so the finished ad
                // is not resumed by visibility changes.
                releaseAudio();
                updateVisibility(10);
                buildEndCard();
                stopVisibilityTracking();
                stopVolumeMonitor();
                if (eventListener != null && controller != null) {
                    eventListener.onComplete(controller.getDuration());
                }
                break;
            default:
                break;
        }
    }

    /**
     * optString returns an empty string for missing keys, so these fields never become null from
     * the extension object, matching the TextUtils.isEmpty checks later.
     */
    private void loadAdInfo() {
        AdInfo ad = adModel.getAd();
        clickThroughType = ad.getClickThroughType();
        clickThroughUrl = ad.getClickThroughUrl();
        videoUrl = ad.getCreativeUrl();
        buttonText = ad.getButtonTitle();

        JSONObject ext = ad.getCreativeObject();
        appIcon = ext.optString("appIcon");
        appName = ext.optString("appName");
        apkName = ext.optString("apkName");
        background = ext.optString("background");
    }

    private void loadCoverImage() {
        // A background image takes precedence. Otherwise a frame is extracted from videoUrl, but
        // only if the model has no cached frame yet.
        if (!TextUtils.isEmpty(background)) {
            coverImage.setImageUrl(background);
        } else if (adModel.getFrame() == null) {
            // Frame extraction is posted through ThreadManager instead of running inline, and its
            // result returns via postToMain before any view is touched.
            ThreadManager.getInstance().postDelayed(this::requestCoverBitmap, 0);
        }
    }

    private void requestCoverBitmap() {
        // Depends on videoUrl already set by loadAdInfo; a null result is still forwarded.
        Bitmap bitmap = VideoThumbnails.getVideoFrame(videoUrl, 1, 0L);
        postCoverBitmap(bitmap);
    }

    private void postCoverBitmap(Bitmap bitmap) {
        ThreadManager.getInstance().postToMain(() -> onCoverBitmapReady(bitmap));
    }

    /**
     * The frame is stored even when null, so getFrame() stays null and the next state 1 retries
     * extraction; buildEndCard reuses the stored frame.
     */
    private void onCoverBitmapReady(Bitmap bitmap) {
        adModel.setFrame(bitmap);
        if (bitmap != null) {
            coverImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Old children are removed first so repeated completions do not stack end cards. The
     * background URL wins over the cached frame, and with neither only the overlay is shown; the
     * overlay is added last so it fills the layout on top of the image.
     */
    private void buildEndCard() {
        completedLayout.removeAllViews();
        RollCompleteOverlay overlay = new RollCompleteOverlay(getContext());
        overlay.setClickCallback(this::onAdClick);
        overlay.bind(ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType),
                appName, apkName, clickThroughUrl, appIcon, buttonText);
        if (!TextUtils.isEmpty(background)) {
            QYNiceImageView imageView = new QYNiceImageView(context);
            imageView.setImageUrl(background);
            completedLayout.addView(imageView);
        } else {
            Bitmap bitmap = adModel.getFrame();
            if (bitmap != null) {
                ImageView imageView = new ImageView(context);
                imageView.setImageBitmap(bitmap);
                completedLayout.addView(imageView);
            }
        }
        completedLayout.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Muting sets volume 0 with the mute icon. Unmuting re-applies the current system level, and
     * the icon still shows mute when that level is 0.
     */
    private void setMuted(boolean isMuted) {
        if (audioDisabled) {
            return;
        }
        if (isMuted) {
            controller.setVolume(0.0F, 0.0F);
            volumeButton.setImageResource(R.drawable.qy_ic_player_mute);
        } else {
            float vol = mVolumeObserver.getVolume();
            controller.setVolume(vol, vol);
            volumeButton.setImageResource(vol == 0 ? R.drawable.qy_ic_player_mute : R.drawable.qy_ic_player_unmute);
        }
    }

    /**
     * With audio disabled the volume button loses its listener and volume is forced to 0.
     * Otherwise the listener is set before register, because unregister clears it.
     */
    private void setupVolume() {
        if (audioDisabled) {
            volumeButton.setOnClickListener(null);
            controller.setVolume(0.0F, 0.0F);
        } else {
            mVolumeObserver.setListener(this::applyVolume);
            mVolumeObserver.register();
        }
    }


    /**
     * Called by VolumeObserver's receiver with getVolume() after each system volume broadcast.
     */
    private void applyVolume(float volume) {
        // A mute set with the volume button stays until the button is tapped again.
        if (muted) {
            return;
        }
        controller.setVolume(volume, volume);
        volumeButton.setImageResource(volume == 0 ? R.drawable.qy_ic_player_mute : R.drawable.qy_ic_player_unmute);
    }

    private void stopVolumeMonitor() {
        if (mVolumeObserver != null) {
            mVolumeObserver.unregister();
        }
    }

    @Override
    protected void onPositionChanged(int percent, int position, int duration, int skipCountdown) {
        if (eventListener == null) {
            return;
        }
        if (controller.isStatePlaying()) {
            handler.post(() -> notifyTimeChanged(position));
        }
    }

    private void notifyTimeChanged(int position) {
        eventListener.onProgressUpdate(position);
    }

    /**
     * Example: tracker visible but adModel.isVisible() false gives false, so onVisible does not
     * resume playback.
     */
    @Override
    public boolean isPlayAllowed() {
        return visible && adModel.isVisible();
    }

    @Override
    public void onClick(View view) {
        if (view == centerStartButton) {
            onCenterButtonClick(true);
        } else if (view == retryButton || view == replayButton) {
            restartAd();
        } else if (view == volumeButton) {
            muted = !muted;
            setMuted(muted);
        }
    }

    /** One instance, so each state 1 replaces the registered listener instead of adding a copy. */
    private final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener =
            this::handleWindowFocusChange;

    /**
     * Removing first keeps a single registration however many times state 1 runs.
     */
    private void registerWindowFocusListener() {
        getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
    }

    /**
     * On regaining focus an unfinished ad resumes tracking, which can resume playback through
     * onVisible, while an ad finished by either the model or the controller restarts. Losing focus
     * pauses with a progress save and stops tracking and volume monitoring.
     */
    private void handleWindowFocusChange(boolean focused) {
        if (focused) {
            if (!adModel.isCompleted() && !controller.isStateCompleted()) {
                startVisibilityTracking();
            } else {
                restartAd();
            }
        } else {
            pausePlayback();
            stopVisibilityTracking();
            stopVolumeMonitor();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!adModel.isCompleted()) {
            startVisibilityTracking();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.errorWithTag("ssp_player", "onDetachedFromWindow: ");
        pausePlayback();
        stopVisibilityTracking();
        stopVolumeMonitor();
    }

    /**
     * The tracker is created once and reused across restarts and focus changes.
     */
    private void startVisibilityTracking() {
        if (visibilityTracker == null) {
            visibilityTracker = new ViewVisibilityTracker(this, 0.5f, 200L);
        }
        visibilityTracker.start(visibilityListener);
    }

    private void stopVisibilityTracking() {
        if (visibilityTracker != null) {
            visibilityTracker.stop();
        }
    }

    /**
     * From API 26 a single transient-gain AudioFocusRequest is built and reused; older versions
     * use the listener-based call on STREAM_MUSIC. Any result other than granted abandons focus at
     * once.
     */
    public void requestAudioFocus() {
        if (audioDisabled) {
            return;
        }
        int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setOnAudioFocusChangeListener(focusChangeListener).build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            abandonAudioFocus();
        }
    }

    /**
     * From API 26 this does nothing until requestAudioFocus has built a request.
     */
    public void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(focusChangeListener);
        }
    }

    /**
     * Every kind of loss mutes, including a duckable one. Regaining focus restores the system
     * volume, unless the user muted with the volume button. Both actions do nothing when audio is
     * disabled.
     */
    AudioManager.OnAudioFocusChangeListener focusChangeListener =
            focusChange -> {
                Logger.errorWithTag("AudioManager", "onAudioFocusChange :" + focusChange);
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        setMuted(muted);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS:
                        setMuted(true);
                        break;
                    default:
                        break;
                }
            };

    /**
     * The click event is dispatched before the action runs, so it is reported whatever handleClick
     * returns. LAYER_BUTTON and LAYER_GRAPHIC clicks also clear AdCache.
     */
    private void onAdClick(ClickData clickData) {
        AdEventHandler.getInstance().dispatchAdEvent(adModel.getAd(), AdEvent.AD_EVENT_CLICK,
                CommonUtils.buildClickParams(clickData, this));
        ClickArea area = clickData.getClickArea();
        if (area == ClickArea.LAYER_BUTTON || area == ClickArea.LAYER_GRAPHIC) {
            AdCache.clear();
        }
        int result = altClickEnabled
                ? ClickAction.handleClick(context, adModel.getAd(), clickData)
                : ClickAction.handleDirectAction(context, adModel.getAd(), clickData);
        // 4: the click was handled as a deeplink
        if (result == 4) {
            AdEventHandler.getInstance().dispatchAdEvent(adModel.getAd(), AdEvent.AD_EVENT_DEEPLINK, null);
        }
    }

    /**
     * Does nothing without a controller or model. The controller must be a VideoPlayerView or the
     * cast throws ClassCastException. The ad info is handed back after the model reset, and
     * tracking restarts so visibility can resume playback.
     */
    private void restartAd() {
        if (controller == null || adModel == null) {
            return;
        }
        resetControls();
        controller.resetPlayer();
        adModel.reset();
        ((VideoPlayerView) controller).setAdInfo(adModel.getAd());
        startVisibilityTracking();
    }

    /**
     * A completed ad restarts from the beginning, and any other ad asks the controller to play.
     */
    private void onCenterButtonClick(boolean allowed) {
        if (controller == null || !allowed) {
            return;
        }
        if (adModel.isCompleted()) {
            restartAd();
        } else {
            controller.onControlRequestPlay();
        }
    }

    /**
     * Progress is synced before pausing so the saved position is the one at pause.
     */
    private void pausePlayback() {
        syncProgress();
        if (controller != null) {
            controller.pausePlayback();
        }
    }

    /**
     * Skipped with no model or in state 0; a completed ad stores its full duration, any other its
     * current position.
     */
    private void syncProgress() {
        if (adModel == null || adModel.getState() == 0) {
            return;
        }
        int position = adModel.isCompleted() ? controller.getDuration() : controller.getCurrentPosition();
        adModel.updateProgress(position, "sync");
    }

    /**
     * Releases the controller and audio focus, removes all child controls and clears AdCache.
     */
    public void release() {
        if (controller != null) {
            controller.release();
        }
        releaseAudio();
        removeAllViews();
        AdCache.clear();
    }

    /**
     * Guards against a missing AudioManager before abandoning focus.
     */
    private void releaseAudio() {
        if (audioManager != null) {
            abandonAudioFocus();
        }
    }

    /**
     * Size changes need no overlay change here.
     */
    @Override
    protected void onVideoSizeChanged(int width, int height) {
    }

    /**
     * Player release needs no overlay change here.
     */
    @Override
    protected void onPlayerReleased() {
    }

    /**
     * Empty in this class, so the call in restartAd has no effect here.
     */
    @Override
    protected void resetControls() {
    }

    /**
     * onStart and onComplete receive the controller's duration, and the others its current
     * position.
     */
    public interface PlayerEventListener {
        void onStart(int position);

        void onPause(int position);

        void onComplete(int position);

        void onStop(int position);

        void onError(int position);

        void onProgressUpdate(int position);
    }
}
