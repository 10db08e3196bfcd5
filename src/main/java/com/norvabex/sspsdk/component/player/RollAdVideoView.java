/*
 * Draws the controls over a roll ad video and turns player state codes into control visibility, ad
 * reports and click reports. The view inflates a layout with a play button, poster, countdown,
 * skip text, bottom action button, and loading, error and completed views, then shows or hides
 * them in onStateChanged. On state 1, bindAdInfo copies the ad and creative JSON into fields.
 * Those fields decide the bottom button's type, the end card's content and which touches count as
 * clicks. State, progress and click reports are posted to one handler on a ThreadManager looper,
 * which is created on first use. Attaching to a window starts playback, detaching pauses it, and
 * window focus loss pauses while a later gain resumes that pause once.
 */
package com.norvabex.sspsdk.component.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.component.view.DownloadButton;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.constants.DeliverType;
import com.norvabex.sspsdk.ssp.event.PlaybackEvents;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.banner.ClickData;
import com.norvabex.sspsdk.ssp.banner.RollCompleteOverlay;
import com.norvabex.sspsdk.ssp.click.DownloadButtonController;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.Logger;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RollAdVideoView extends BasePlayerView implements View.OnClickListener,
        View.OnTouchListener {

    private ImageView playButton;
    private QYNiceImageView posterImage;
    private RelativeLayout topBar;
    private TextView countdownText;
    private TextView skipText;
    private RelativeLayout bottomBar;
    private LinearLayout bottomButtonContainer;
    private LinearLayout loadingView;
    private LinearLayout errorView;
    private TextView retryText;
    private LinearLayout completedView;
    /**
     * Set true by updateCountdown once less than one second of skip countdown remains; the skip
     * text click releases the player only when it is true.
     */
    private boolean skipReady = false;

    /**
     * After initBottomButton at most one of these two is non-null: the download button for direct
     * downloads or the text button for other known click types.
     */
    private DownloadButton bottomButton = null;
    private TextView bottomTextButton = null;

    /**
     * Filled by bindAdInfo; UNKNOWN hides the bottom container, skips the bottom layout and makes
     * onTouch report nothing.
     */
    private ClickThroughType clickThroughType = ClickThroughType.UNKNOWN;
    private String downloadUrl = "";
    private String appIcon = "";
    private String appName = "";
    private String apkName = "";
    private String buttonText = "";
    /**
     * Read with optInt, so a missing key gives 0; style 1 stops touches on the player body and
     * poster from being reported, leaving only the bottom button.
     */
    private int interactiveStyle = 1;
    private String background = "";
    /**
     * While false, updateCountdown returns at once, so the skip text is never shown and skipReady
     * never becomes true.
     */
    private boolean skipCountdownEnabled = false;
    /**
     * Created lazily in each report path and then shared, so all reports run in posting order on
     * that one looper.
     */
    private Handler handler;

    private DeliverType deliverType = DeliverType.DELIVER_UNSUPPORTED;
    /**
     * Starts true so that the first focus gain does nothing. onWindowFocusLost sets it to false only
     * when it actually paused playback. The compareAndSet in onFocusGained then resumes that pause
     * exactly once.
     */
    private AtomicBoolean focusHandled = new AtomicBoolean(true);

    private Context context;

    /** Added while attached to a window and removed on detach. */
    private final ViewTreeObserver.OnWindowFocusChangeListener focusListener =
            this::handleWindowFocusChanged;

    public RollAdVideoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Registered as the window focus listener; it splits focus changes into the gain and loss
     * handlers.
     */
    private void handleWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            onFocusGained();
        } else {
            onWindowFocusLost();
        }
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_qy_roll_ad_video_palyer_controller,
                this, true);
        playButton = findViewById(R.id.qy_roll_ad_player_center_start);
        posterImage = findViewById(R.id.qy_roll_ad_player_image);
        topBar = findViewById(R.id.qy_roll_ad_player_top);
        countdownText = findViewById(R.id.qy_roll_ad_player_countdown);
        skipText = findViewById(R.id.qy_roll_ad_player_close_countdown);
        bottomBar = findViewById(R.id.qy_roll_ad_player_bottom);
        bottomButtonContainer = findViewById(R.id.qy_roll_ad_player_bottom_button);
        loadingView = findViewById(R.id.qy_roll_ad_player_loading);
        errorView = findViewById(R.id.qy_roll_ad_player_error);
        retryText = findViewById(R.id.qy_roll_ad_player_retry);
        completedView = findViewById(R.id.qy_roll_ad_player_completed);

        playButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
        skipText.setOnClickListener(this);

        // The poster and this view both send touches to onTouch, which tells them apart by the
        // view argument.
        posterImage.setOnTouchListener(this);
        setOnTouchListener(this);
    }

    public void setSkipCountdownEnabled(boolean skipCountdownEnabled) {
        this.skipCountdownEnabled = skipCountdownEnabled;
    }

    /**
     * Width over height of this view; before layout the height is 0 and the 17/10 fallback is
     * used, which counts as landscape. Example: 1080 by 1920 gives 0.5625, so the centered button
     * is chosen.
     */
    private float getAspectRatio() {
        int height = getHeight();
        int width = getWidth();
        float aspectRatio = 17f / 10;
        if (height != 0) {
            aspectRatio = (float) width / height;
        }
        return aspectRatio;
    }

    /**
     * Rebuilds the bottom button from scratch: it clears the container and both references, then
     * creates a DownloadButton or a TextView. The DownloadButton is used for direct downloads and
     * is driven by a DownloadButtonController with the click-through URL and apk name. The
     * TextView carries the button title and is used for any other known type. For UNKNOWN both
     * stay null, so attachBottomButton adds no child.
     */
    public void initBottomButton(int width, int height) {
        bottomButtonContainer.removeAllViews();
        bottomButton = null;
        bottomTextButton = null;
        if (ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType)) {
            bottomButton = new DownloadButton(getContext());
            bottomButton.setHeight(height);
            bottomButton.setWidth(width);
            bottomButton.setFullProgressWhenIdle(true);

            DownloadButtonController downloadButtonController =
                    new DownloadButtonController(bottomButton);
            downloadButtonController.updateDownload(downloadUrl, apkName);
            bottomButton.setListener(downloadButtonController);
        } else if (!ClickThroughType.UNKNOWN.equals(clickThroughType)) {
            bottomTextButton = new TextView(getContext());
            // setBackground needs API 16; older releases get a plain background color instead of
            // the rounded drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bottomTextButton.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.qy_player_button_corners_bg));
            } else {
                bottomTextButton.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.qy_button_bg));
            }
            bottomTextButton.setTextColor(ContextCompat.getColor(context,
                    R.color.qy_player_btn_text_color));
            bottomTextButton.setText(buttonText);
            bottomTextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            bottomTextButton.setGravity(Gravity.CENTER);
            bottomTextButton.setWidth(width);
            bottomTextButton.setHeight(height);
        } else {
            Logger.debugAll("ssp_player", "initBottomButton: click through is unknown");
        }
    }

    /**
     * A ratio of 1 or less (portrait or square) gets a wide centered button; a wider view gets a
     * small button at the bottom right.
     */
    public void updateBottomButton() {
        if (ClickThroughType.UNKNOWN.equals(clickThroughType)) {
            return;
        }
        final float aspectRatio = getAspectRatio();
        if (aspectRatio <= 1.0f) {
            layoutBottomButtonCenter();
        } else {
            layoutBottomButtonRight();
        }
    }

    private void layoutBottomButtonCenter() {
        // Width is the display width minus 105 dp, and the height is 40 dp.
        int width = DisplayUtils.getDisplayWidth(context) - DisplayUtils.dp2px(context, 105);
        int height = DisplayUtils.dp2px(context, 40);
        Logger.debugAll("ssp_player", "showBottomButtonCenter: ", width, "*", height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Integer math centers the button in a quarter of the space left below a 16:9 video.
        // Example: a 1080 by 1920 view gives 9*1080/16 = 607, then (1920-607)/4 = 328. With a 120
        // px button, 328 - 60 leaves a 268 px margin.
        layoutParams.bottomMargin = (getHeight() - 9 * getWidth() / 16) / 4 - height / 2;
        bottomButtonContainer.setLayoutParams(layoutParams);

        initBottomButton(width, height);
        attachBottomButton();
    }

    private void layoutBottomButtonRight() {
        int width = DisplayUtils.dp2px(context, 100);
        int height = DisplayUtils.dp2px(context, 30);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Fixed offsets of 55 dp from the right and 10 dp from the bottom, independent of the view
        // size.
        layoutParams.rightMargin = DisplayUtils.dp2px(context,55);
        layoutParams.bottomMargin = DisplayUtils.dp2px(context,10);

        Logger.debugAll("ssp_player", "showBottomButtonRight: ");
        bottomButtonContainer.setLayoutParams(layoutParams);

        initBottomButton(width, height);
        attachBottomButton();
    }

    private void attachBottomButton() {
        if (bottomButton != null) {
            Logger.debugAll("ssp_player", "showBottomButtonCenter: mBottomButton");
            bottomButtonContainer.addView(bottomButton);
        } else if (bottomTextButton != null) {
            Logger.debugAll("ssp_player", "showBottomButtonCenter: mBottomTextViewBtn");
            bottomButtonContainer.addView(bottomTextButton);
        }
        // The container is shown even when neither button was created.
        bottomButtonContainer.setVisibility(VISIBLE);
        // Touches on the container reach onTouch as the BUTTON click area.
        bottomButtonContainer.setOnTouchListener(this);
    }

    /**
     * Copies click-through type, URL, deliver type and button title from the ad, then reads app
     * icon, names, style and background from the creative JSON. optString and optInt give empty
     * text and 0 for missing keys. The countdown text starts at whole seconds of the duration, for
     * example 15500 ms shows "15". The skip countdown is seeded from the skip duration.
     */
    private void bindAdInfo() {
        if (controller == null) {
            return;
        }
        final AdInfo ad = controller.getAdInfo();
        clickThroughType = ad.getClickThroughType();
        downloadUrl = ad.getClickThroughUrl();
        deliverType = ad.getDeliverType();
        buttonText = ad.getButtonTitle();
        final JSONObject interactiveData = ad.getCreativeObject();
        appIcon = interactiveData.optString("appIcon");
        appName = interactiveData.optString("appName");
        apkName = interactiveData.optString("apkName");
        interactiveStyle = interactiveData.optInt("interactiveStyle");
        background = interactiveData.optString("background");

        countdownText.setText(String.format(Locale.ENGLISH, "%d",
                controller.getDuration() / 1000));
        updateCountdown(controller.getSkipDuration());

        if (ClickThroughType.UNKNOWN.equals(clickThroughType)) {
            bottomButtonContainer.setVisibility(GONE);
        }
    }

    @Override
    public void setController(PlaybackControl controller) {
        this.controller = controller;
    }

    @Override
    protected void onStateChanged(int state) {
        // State 1 binds the ad and shows loading, state 2 loads the poster and builds the end
        // card, and state 3 hides the poster and loading. States 5 and 6 show loading, state 8
        // shows the end state and -1 hides loading. After the switch every state, handled or not,
        // is reported.
        switch (state) {
            case -1:
                loadingView.setVisibility(GONE);
                break;
            case 1:
                // bindAdInfo must run before states 2 and 3, because the end card and bottom
                // button read the fields it fills.
                bindAdInfo();
                loadingView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                completedView.setVisibility(GONE);
                topBar.setVisibility(VISIBLE);
                bottomBar.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
                break;
            case 2:
                if (posterImage != null && !TextUtils.isEmpty(background)) {
                    posterImage.setImageUrl(background);
                }
                // The end card is only built here; completedView stays hidden until state 8 or a
                // release calls showEndState.
                showEndCard();
                break;
            case 3:
                // The bottom button is laid out 100 ms later, reading the view size at that time;
                // each state 3 rebuilds it, since initBottomButton clears the container.
                postDelayed(this::updateBottomButton, 100);
                posterImage.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                topBar.setVisibility(VISIBLE);
                bottomBar.setVisibility(VISIBLE);
                break;
            case 5:
            case 6:
                loadingView.setVisibility(VISIBLE);
                break;
            case 8:
                showEndState();
                break;
            default:
                break;
        }
        notifyPlayerState(state);
    }

    // Player events are reported on a worker thread.
    private void notifyPlayerState(int state) {
        // Without an ad report nothing is posted, and the visibility changes above still apply.
        final PlaybackEvents ad = controller.getAdReport();
        if (ad == null) {
            return;
        }

        if (handler == null) {
            // One handler on ThreadManager looper 4 is shared with the progress and click paths.
            handler = new Handler(ThreadManager.getInstance().getLooper(4));
        }
        handler.post(() -> dispatchPlayerState(ad, state));
    }

    private static void dispatchPlayerState(PlaybackEvents ad, int state) {
        ad.reportState(state);
    }

    /**
     * Replaces any earlier end card; clicks on it go through reportClick like touch clicks.
     */
    private void showEndCard() {
        completedView.removeAllViews();
        final RollCompleteOverlay endLayout = new RollCompleteOverlay(getContext());
        endLayout.bind(ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType), appName,
                apkName, downloadUrl, appIcon, buttonText);
        // End-card clicks are reported the same way as touches.
        endLayout.setClickCallback(this::reportClick);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        completedView.addView(endLayout, layoutParams);
    }

    /**
     * Shared by state 8 and by onPlayerReleased: it shows the poster and the completed view and
     * hides the bottom bar.
     */
    private void showEndState() {
        posterImage.setVisibility(VISIBLE);
        completedView.setVisibility(VISIBLE);
        bottomBar.setVisibility(GONE);
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
        Logger.debugAll("ssp_player",
                "onPlayVideoSizeChanged: ", width, "-", height);
    }

    @Override
    protected void resetControls() {
        playButton.setVisibility(VISIBLE);
        posterImage.setVisibility(VISIBLE);
        bottomBar.setVisibility(GONE);
        topBar.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        completedView.setVisibility(GONE);
    }

    @Override
    protected void onPlayerReleased() {
        countdownText.setVisibility(GONE);
        showEndState();
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // The same toggle as the presenter's, except that the prepared state is not restarted
            // here.
            if (controller.isStateIdle()) {
                controller.onControlRequestPlay();
            } else if (controller.isStatePlaying() || controller.isStatePreparing() || controller.isStateBuffering()) {
                controller.pausePlayback();
            } else if (controller.isStatePaused() || controller.isStateBufferingPaused() || controller.isStateError()){
                controller.restartPlayback();
            }
        } else if (v == retryText) {
            controller.restartPlayback();
        } else if (v == skipText) {
            Logger.debugAll("ssp_player", "onClick: ", skipReady);
            // Before the countdown reaches zero the click is only logged. After it, state 11
            // passes through onStateChanged so it gets reported, and then the player is released.
            if (skipReady) {
                onStateChanged(11);
                controller.release();
            }
        }
    }

    @Override
    protected void onPositionChanged(int percent, int position,
                                     int duration, int countdown) {
        // A position above duration is reported as state 10 and the text is not updated.
        if (duration < position) {
            Logger.debugAll("ssp_player", "updateProgress: duration < position");
            final PlaybackEvents ad = controller.getAdReport();
            if (ad != null) {
                if (handler == null) {
                    handler =
                            new Handler(ThreadManager.getInstance().getLooper(4));
                }
                handler.post(() -> dispatchProgressError(ad));
            }
            return;
        }
        // Example: duration 15000 and position 4000 show "11".
        countdownText.setText(String.valueOf((duration - position) / 1000));
        // The skip prompt is refreshed on every position update with the countdown passed in.
        updateCountdown(countdown);
        // Progress is reported only while playing, so positions during buffering or pause are not
        // sent.
        if (controller.isStatePlaying()) {
            final PlaybackEvents ad = controller.getAdReport();
            if (ad != null) {
                if (handler == null) {
                    handler =
                            new Handler(ThreadManager.getInstance().getLooper(4));
                }
                handler.post(() -> dispatchProgress(ad, position));
            }
        }
    }

    private static void dispatchProgressError(PlaybackEvents ad) {
        ad.reportState(10);
    }

    private static void dispatchProgress(PlaybackEvents ad, int position) {
        ad.reportProgress(position);
    }

    /**
     * Integer.MAX_VALUE marks an ad with no skip countdown. Otherwise the value is shown in whole
     * seconds: 4500 shows a 4-second wait prompt, while 800 gives 0, sets skipReady and shows the
     * close text.
     */
    private void updateCountdown(int countdown) {
        if (countdown == Integer.MAX_VALUE || !skipCountdownEnabled) {
            return;
        }
        skipText.setVisibility(VISIBLE);
        final int skipTimeInSecond = countdown / 1000;
        if (skipTimeInSecond > 0) {
            skipText.setText(String.format(Locale.SIMPLIFIED_CHINESE,
                    "%ds 后可关闭广告", skipTimeInSecond));
        } else {
            skipReady = true;
            skipText.setText("关闭广告");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The focus listener needs API 18; on older releases focus changes neither pause nor
        // resume playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        }
        // Attaching requests playback at once, so the controller must be set before the view joins
        // a window.
        controller.onControlRequestPlay();
        Logger.debugAll("ssp_player", "onViewAttachedToWindow: ");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        // Detaching pauses rather than releases, so playback can resume on reattach.
        controller.pausePlayback();
        Logger.debugAll("ssp_player", "onViewDetachedFromWindow: ");
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.debugAll("ssp_player", "onWindowVisibilityChanged: " + visibility);
        // Visibility changes are only logged and do not affect playback.
        if (visibility == View.VISIBLE) {
            Logger.debugAll("ssp_player", "可见");
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            Logger.debugAll("ssp_player", "不可见", visibility);
        }
    }


    private void onFocusGained() {
        if (focusHandled.compareAndSet(false, true)) {
            if (controller.isStatePaused() || controller.isStateError()) {
                // Resuming goes through the play button click, which restarts a paused or errored
                // player in onClick.
                playButton.performClick();
            }
            if (controller.isFullscreen()) {
                ActionHelper.restoreFocus(context);
            }
        }
    }

    private void onWindowFocusLost() {
        // Pausing also goes through the play button click; the flag is cleared only when a pause
        // actually happened.
        if (controller.isStatePlaying() || controller.isStateBuffering() || controller.isStatePreparing()) {
            playButton.performClick();
            focusHandled.set(false);
        }
    }

    /**
     * Posted to the shared handler; without an ad report the click is dropped.
     */
    private void reportClick(ClickData clickData) {
        final PlaybackEvents ad = controller.getAdReport();
        if (ad != null) {
            if (handler == null) {
                handler =
                        new Handler(ThreadManager.getInstance().getLooper(4));
            }
            handler.post(() -> dispatchClick(ad, clickData));
        }
    }

    private static void dispatchClick(PlaybackEvents ad, ClickData clickData) {
        ad.reportClick(clickData);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed by returning true, but only ACTION_DOWN can produce a click
        // report.
        if (MotionEvent.ACTION_DOWN != event.getAction()) {
            return true;
        }

        if (ClickThroughType.UNKNOWN.equals(clickThroughType)) {
            return true;
        }

        Logger.debugAll("ssp_player", "onTouch: ", v.toString());

        ClickData.Builder builder = new ClickData.Builder();

        // Touches on this view itself default to the player area; touches on views other than
        // these three are consumed without a report.
        ClickArea clickArea = ClickArea.CLICK_AREA_PLAYER;
        if (v == this) {
            if (interactiveStyle == 1) {
                return true;
            }
        } else if (v == bottomButtonContainer) {
            clickArea = ClickArea.BUTTON;
        } else if (v == posterImage) {
            if (interactiveStyle == 1) {
                return true;
            }
            clickArea = ClickArea.LAYER_GRAPHIC;
        } else {
            return true;
        }

        // The report carries a description of the touched view's rectangle and the raw screen
        // coordinates of the touch.
        builder.setClickArea(clickArea)
                .setViewTag(CommonUtils.describeViewRect(v))
                .setPosition(event.getRawX(), event.getRawY());

        ClickData clickData = builder.build();
        // A finished download turns the click into an install request.
        if (bottomButton != null && bottomButton.getState() == 5) {
            clickData.setClickMode(1);
            clickData.setExtraInfo(bottomButton.getDownloadTag());
        }
        reportClick(clickData);
        return true;
    }

    @Override
    public boolean isPlayAllowed() {
        // Always allows playback, unlike the presenter, which returns its own flag.
        return true;
    }

}
