/*
 * Builds a full-screen rewarded video view in code. bindAd reads fields from the ad and its
 * creative JSON, creates the player, cover, mute, countdown, close and badge views plus a
 * TrueViewCard, and constrains them according to the AwardOrientation. Player callbacks drive the
 * rest: reportState hides the cover on start, schedules a one-shot impression event and cancels
 * the start timeout, while reportProgress updates the countdown and slides the card in after 3
 * seconds. The ended event, an error or the timeout lead to showEndCard, which swaps the player
 * for the cover and an end-state card. bindAd must run before any other call, and
 * setActionListener before playback events arrive, because those paths call the listener without a
 * null check.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.view.SkipCountdownView;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.component.player.RollAdVideoPresenter;
import com.norvabex.sspsdk.component.player.VideoPlayerView;
import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.constants.AwardOrientation;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.ssp.callback.AdActionListener;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.event.AdEventHandler;
import com.norvabex.sspsdk.ssp.event.PlaybackEvents;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Acts as the click and touch target for its own child views, and as the player's report sink
 * through setAdReport(this).
 */
public class TrueViewLayout extends ConstraintLayout
        implements View.OnClickListener, View.OnTouchListener, PlaybackEvents, ResultCallback {

  private Context context;
  private String videoUrl;
  private String coverUrl = "";
  private AdInfo ad;

  private String appIcon;
  private String appName;
  private String title;
  private String downloadUrl;
  private ClickThroughType clickThroughType;
  private String buttonText;
  private String apkName;
  private AwardOrientation awardViewType;

  /**
   * Milliseconds: divided by 1000 for the countdown text and compared against player positions in
   * reportProgress.
   */
  private int adDuration;
  private boolean muted = false;
  private boolean clickable = false;

  private JSONObject adJson = null;
  /**
   * Taken from the ad's skip duration and passed to the player as the position to start from.
   */
  private int startPosition = 0;
  private boolean started = false;
  private VideoPlayerView player;
  private RollAdVideoPresenter videoController;
  private Boolean cardShown = false;

  private ImageView closeImage;
  private ImageView adBadge;
  private QYNiceImageView coverImage;
  protected ClickCallback callback;
  private ImageView voiceImage;
  private SkipCountdownView countDownButton;
  /**
   * Raw screen coordinates of the last ACTION_DOWN on the player or cover, copied into the click
   * data of a cover click.
   */
  protected int touchX = 0;
  protected int touchY = 0;
  private TrueViewCard cardView;

  private LayoutParams badgeParams;
  private LayoutParams playerParams;
  private LayoutParams coverParams;
  private LayoutParams voiceParams;
  private LayoutParams countDownParams;
  private LayoutParams closeParams;
  private LayoutParams cardParams;
  private LayoutParams expandedCardParams;
  /**
   * Cleared when a touch moves more than 10px; a player click then does not toggle play and pause.
   */
  private boolean tapValid = true;
  private int readyCode = 1001;

  public TrueViewLayout(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Order matters here. The two load steps fill fields that the view initializers read, and
   * initCardView must come before layoutViews because layoutViews rounds the countdown through
   * cardView. applyLayoutParams adds the card last, so it sits above the views added earlier.
   */
  public void bindAd(AdInfo ad, AwardOrientation awardType) {
    this.ad = ad;
    this.awardViewType = awardType;
    adJson = this.ad.getCreativeObject();
    // Every child constraint points at R.id.qy_trueview_view as its parent, so this id must be set
    // before any params are built.
    setId(R.id.qy_trueview_view);
    loadBasicInfo();
    loadAppInfo();
    initViews();
    initCardView();
    layoutViews(awardViewType);
    applyLayoutParams(awardViewType);
  }

  /**
   * A single Handler shared by all instances and bound to looper 0 of ThreadManager; both the
   * start timeout and the delayed impression event are posted to it.
   */
  private static Handler handler = new Handler(ThreadManager.getInstance().getLooper(0));
  /**
   * Per instance, so each layout cancels its own timeout.
   */
  private Runnable hideTask;

  // Falls back to the end card if playback has not started within 2 seconds.
  public void autoHideAndCloseAd() {
    // The task is kept in hideTask so reportState(3) can remove it. Calling this twice overwrites
    // the field, and only the latest task can then be removed. Both steps are guarded by their own
    // flags, so a late run after a natural end does nothing more.
    handler.postDelayed(hideTask = () -> {
      showEndCard();
      stopPlayback();
    }, 2000);
  }

  /**
   * Set once by stopPlayback; reportState(7) also reads it to skip the end card, since the timeout
   * path has already shown it.
   */
  private boolean playbackStopped = false;

  public void stopPlayback() {
    if (playbackStopped) {
      return;
    }
    // The flag is raised before release so that repeat calls return early and the controller is
    // released only once.
    playbackStopped = true;
    videoController.release();
  }

  /**
   * Builds two param sets for the card: cardParams for its starting spot and expandedCardParams
   * for the end state applied in showEndCard. In portrait-in-portrait the card is 89dp tall with
   * 16dp side margins, and its top is tied to the parent's bottom, so it starts just below the
   * visible area.
   */
  private void applyLayoutParams(AwardOrientation awardViewType) {
    switch (awardViewType) {
      case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT:
        cardParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT,
                DisplayUtils.dp2px(context, 89));
        cardParams.leftToLeft = R.id.qy_trueview_view;
        cardParams.rightToRight = R.id.qy_trueview_view;
        cardParams.topToBottom = R.id.qy_trueview_view;
        cardParams.leftMargin = DisplayUtils.dp2px(context, 16);
        cardParams.rightMargin = DisplayUtils.dp2px(context, 16);
        // Height 0 with ratio "H,375:457" derives the height from the width: a 750px wide card
        // becomes 914px tall.
        expandedCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        expandedCardParams.topToBottom = R.id.qy_trueview_view;
        expandedCardParams.leftToLeft = R.id.qy_trueview_view;
        expandedCardParams.rightToRight = R.id.qy_trueview_view;
        expandedCardParams.dimensionRatio = "H,375:457";
        break;
      case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT:
        // In landscape-in-portrait the card first fills the parent. Its expanded form spans from
        // the bottom of the cover image down to the parent's bottom.
        cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        expandedCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        expandedCardParams.topToBottom = R.id.qy_trueview_cover_img;
        expandedCardParams.bottomToBottom = R.id.qy_trueview_view;
        break;
      case QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE:
      case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE:
        cardParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(context, 77));
        cardParams.topToBottom = R.id.qy_trueview_view;
        // The expanded card is 307x375dp and sits just to the right of the parent; showEndCard
        // later shifts it left by 307dp.
        expandedCardParams = new LayoutParams(DisplayUtils.dp2px(context, 307),
                DisplayUtils.dp2px(context, 375));
        expandedCardParams.leftToRight = R.id.qy_trueview_view;
        expandedCardParams.topToTop = R.id.qy_trueview_view;
        expandedCardParams.bottomToBottom = R.id.qy_trueview_view;
        break;
    }
    addCardView();
    // The card was added last and fills the parent in this mode, so without this call it would
    // cover the player.
    if (awardViewType == AwardOrientation.QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT) {
      player.bringToFront();
    }
  }

  /**
   * startPosition comes from the skip duration, and trueviewDelay from the impression delay used
   * to schedule AD_EVENT_TRUEVIEW after playback starts.
   */
  private void loadBasicInfo() {

    videoUrl = ad.getCreativeUrl();
    // optString returns an empty string when the key is absent, so a missing creative field gives
    // "" instead of null.
    coverUrl = adJson.optString("background");
    adDuration = ad.getDuration();
    startPosition = ad.getSkipDuration();
    trueviewDelay = ad.getImpressionDelay();
  }

  private void loadAppInfo() {
    clickThroughType = ad.getClickThroughType();
    downloadUrl = ad.getClickThroughUrl();
    buttonText = ad.getButtonTitle();
    appIcon = adJson.optString("appIcon");
    appName = adJson.optString("appName");
    title = adJson.optString("title");
    apkName = adJson.optString("apkName");
  }

  /**
   * Each listener set here routes back to this layout's onClick and onTouch, which tell the views
   * apart by id.
   */
  public void initViews() {
    initVoiceImage();
    initCountDown();
    initCloseImage();
    initCoverImage();
    initPlayer();
    initBadge();
  }

  private void initCardView() {
    cardView = new TrueViewCard(context);
    cardView.setId(R.id.qy_card_view);
    cardView.setLayoutMode(awardViewType);
    cardView.setClickThroughType(clickThroughType);
    cardView.setDownloadUrl(downloadUrl);
    cardView.setButtonText(buttonText);
    cardView.setIconUrl(appIcon);
    cardView.setAppName(appName);
    cardView.setTitle(title);
    cardView.setShortName(apkName);
    cardView.setRandomSeed(ad.getCreativeId());
    cardView.setEventListener(adActionListener);
    cardView.initViews();
  }

  private void layoutViews(AwardOrientation awardViewType) {
    setBackgroundColor(Color.BLACK);
    // The top row sits below the status bar, or 12dp down when the reported status bar height is
    // 0.
    float topmargin = DisplayUtils.getStatusBarHeight(context) == 0
            ? DisplayUtils.dp2px(context, 12)
            : DisplayUtils.getStatusBarHeight(context);

    // These defaults fill the parent; the orientation switch below replaces the player and cover
    // params in landscape-in-portrait.
    playerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
    playerParams.leftToLeft = R.id.qy_trueview_view;
    playerParams.topToTop = R.id.qy_trueview_view;
    addView(player, playerParams);

    coverParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        coverParams.leftToLeft = R.id.qy_trueview_view;
    coverParams.rightToRight = R.id.qy_trueview_view;
    addView(coverImage, coverParams);

    voiceParams = new LayoutParams(DisplayUtils.dp2px(context, 30),
            DisplayUtils.dp2px(context, 30));
    voiceParams.leftToLeft = R.id.qy_trueview_view;
    voiceParams.topToTop = R.id.qy_trueview_view;
    voiceParams.leftMargin = DisplayUtils.dp2px(context, 12);
    voiceParams.topMargin = (int) topmargin;
    addView(voiceImage, voiceParams);

    closeParams = new LayoutParams(DisplayUtils.dp2px(context, 30),
            DisplayUtils.dp2px(context, 30));
    closeParams.rightToRight = R.id.qy_trueview_view;
    closeParams.topToTop = R.id.qy_trueview_view;
    closeParams.topMargin = (int) topmargin;
    closeParams.rightMargin = DisplayUtils.dp2px(context, 8.5f);
    addView(closeImage, closeParams);

    // Needs cardView to exist already, which is why initCardView runs before layoutViews.
    cardView.setRoundCorners(countDownButton, DisplayUtils.dp2px(context, 30));
    countDownParams = new LayoutParams(DisplayUtils.dp2px(context, 125),
            DisplayUtils.dp2px(context, 30));
    countDownParams.rightToRight = R.id.qy_trueview_view;
    countDownParams.topToTop = R.id.qy_trueview_view;
    countDownParams.rightMargin = DisplayUtils.dp2px(context, 12);
    countDownParams.topMargin = (int) topmargin;
    addView(countDownButton, countDownParams);

    badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
    badgeParams.leftToLeft = R.id.qy_trueview_view;
    badgeParams.bottomToBottom = R.id.qy_trueview_view;
    addView(adBadge, badgeParams);

    // Portrait-in-portrait keeps the defaults above; the other modes override only what differs.
    switch (awardViewType) {
      case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT:
        coverParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_CONSTRAINT);
        coverParams.topToTop = R.id.qy_trueview_view;
        coverParams.bottomToBottom = R.id.qy_trueview_view;
        // With "H,16:9" the height comes from the width: 1080px wide gives 607px tall, and the top
        // and bottom constraints center it vertically.
        coverParams.dimensionRatio = "H,16:9";
        coverImage.setLayoutParams(coverParams);

        playerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_CONSTRAINT);
        playerParams.topToTop = R.id.qy_trueview_view;
        playerParams.bottomToBottom = R.id.qy_trueview_view;
        playerParams.leftToLeft = R.id.qy_trueview_view;
        playerParams.rightToRight = R.id.qy_trueview_view;
        playerParams.dimensionRatio = "H,16:9";
        player.setLayoutParams(playerParams);

        break;
      case QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE:
      case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE:

        // In landscape the status-bar-based value becomes the left margin of the mute icon, and
        // the top margins drop to fixed dp values.
        voiceParams.leftMargin = (int) topmargin;
        voiceParams.topMargin = DisplayUtils.dp2px(context, 12);
        voiceImage.setLayoutParams(voiceParams);

        closeParams.topMargin = DisplayUtils.dp2px(context, 8.5f);
        closeParams.rightMargin = DisplayUtils.dp2px(context, 8.5f);
        closeImage.setLayoutParams(closeParams);

        countDownParams = new LayoutParams(DisplayUtils.dp2px(context, 125),
                DisplayUtils.dp2px(context, 30));
        countDownParams.rightToRight = R.id.qy_trueview_view;
        countDownParams.topToTop = R.id.qy_trueview_view;
        countDownParams.rightMargin = DisplayUtils.dp2px(context, 12);
        countDownParams.topMargin = DisplayUtils.dp2px(context, 12);
        countDownButton.setLayoutParams(countDownParams);
        break;
    }
  }

  private int trueviewDelay = 0;
  private void initVoiceImage() {
    voiceImage = new ImageView(context);
    voiceImage.setId(R.id.qy_video_voice_img);
    voiceImage.setImageResource(R.drawable.qy_ic_player_unmute);
    voiceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    voiceImage.setOnClickListener(this::onClick);
  }

  private void initCountDown() {
    countDownButton = new SkipCountdownView(context);
    countDownButton.setId(R.id.qy_count_down_btn);
    // Integer division: a 15500ms ad shows 15.
    countDownButton.setRemainingSeconds(adDuration / 1000);
    countDownButton.setTextColor(Color.WHITE);
    countDownButton.setGravity(Gravity.CENTER);
    countDownButton.setBackgroundColor(ContextCompat.getColor(getContext(),
            R.color.qy_trueview_countdown_color));
    countDownButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
            DisplayUtils.px2dp(getContext(), 13));
    // clickable is still false at this point, so the countdown starts out not clickable.
    countDownButton.setClickable(isCountDownClickable());
    // Hidden until reportState(3); the close icon below likewise stays hidden until showEndCard.
    countDownButton.setVisibility(GONE);
    countDownButton.setOnClickListener(this::onClick);
  }

  private void initCloseImage() {
    closeImage = new ImageView(context);
    closeImage.setId(R.id.qy_trueview_close_img);
    closeImage.setImageResource(R.drawable.qy_trueview_close_2x);
    closeImage.setScaleType(ImageView.ScaleType.CENTER);
    closeImage.setOnClickListener(this::onClick);
    closeImage.setVisibility(GONE);
  }

  private void initCoverImage() {
    coverImage = new QYNiceImageView(context);
    coverImage.setId(R.id.qy_trueview_cover_img);
    coverImage.setImageUrl(coverUrl);
    coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // Load results go to onImageLoaded, which only logs.
    coverImage.setLoadCallback(this::onImageLoaded);
    coverImage.setOnClickListener(this::onClick);
    coverImage.setOnTouchListener(this::onTouch);
  }

  private void initPlayer() {
    player = new VideoPlayerView(context);
    player.setId(R.id.qy_trueview_player);
    player.setOnClickListener(this::onClick);
    player.setOnTouchListener(this::onTouch);
    // The player reports state, progress and clicks back to this layout through reportState,
    // reportProgress and reportClick.
    player.setAdReport(this);
    videoController = new RollAdVideoPresenter(context);
    videoController.setPlayAllowed(true);
    player.setControlView(videoController);
    player.setVideoUrl(videoUrl, adDuration, startPosition);
  }

  private void initBadge() {
    adBadge = new ImageView(context);
    adBadge.setId(R.id.qy_ad_badge);
    adBadge.setImageResource(R.drawable.qy_ad_icon);
    adBadge.setClickable(false);
  }

  public void setViewVisibility(View view, int visibility) {
    view.setVisibility(visibility);
  }

  public boolean isMuted() {
    return muted;
  }

  /**
   * muted drives the toggle in onClick. unmute restores sound through updateVolume instead of a
   * matching unmute call.
   */
  public void mute() {
    videoController.mute();
    voiceImage.setImageResource(R.drawable.qy_ic_player_mute);
    muted = true;
  }

  public void unmute() {
    videoController.updateVolume();
    voiceImage.setImageResource(R.drawable.qy_ic_player_unmute);
    muted = false;
  }

  public boolean isCountDownClickable() {
    return clickable;
  }

  /**
   * Only logs; the load code is not read.
   */
  public void onImageLoaded(Integer code) {
    if (callback == null) {
      Logger.debug("clickCallback: null");
      return;
    }
    Logger.debug("Image Url load success !");
  }

  private AdActionListener adActionListener;

  /**
   * Left empty; cover clicks are reported through onClick instead.
   */
  @Override
  public void reportClick(ClickData clickData) {
  }

  /**
   * Event codes handled here: 7 ended, 3 started, 4 paused, -1 error. All other codes are ignored.
   */
  @Override
  public void reportState(int playerEvent) {
    // adActionListener is called without a null check in the started, ended and error cases.
    switch (playerEvent) {
      case 7:
        // playback ended
        if (!playbackStopped) {
          showEndCard();
        }
        adActionListener.onVideoEvent(4);
        break;
      case 3:
        // playback started
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (eventSent.compareAndSet(false, true)) {
              AdEventHandler.getInstance().dispatchAdEvent(ad, AdEvent.AD_EVENT_TRUEVIEW, null);
            }
          }
        }, trueviewDelay);

        // Playback has begun, so the 2-second fallback to the end card is cancelled.
        handler.removeCallbacks(hideTask);
        adActionListener.onVideoStart();
        started = true;
        setViewVisibility(coverImage, GONE);
        setViewVisibility(voiceImage, VISIBLE);
        setViewVisibility(countDownButton, VISIBLE);
        // Brought to front so the icons stay above the player and the card.
        voiceImage.bringToFront();
        countDownButton.bringToFront();
        break;
      case 4:
        // paused
        started = false;
        break;
      case -1:
        // playback error
        showEndCard();
        adActionListener.onVideoError();
        break;
      default:
        break;
    }
  }

  @Override
  public void reportProgress(int position) {
    // The card slides in once, on the first report at or past 3000ms. For adDuration 15000 and
    // position 3200 the countdown shows 11800/1000 = 11. Positions past the duration show 0, so
    // the countdown never goes negative.
    if (position >= 3000 && !cardShown) {
      expandCard();
      cardShown = true;
    }
    if (adDuration >= position) {
      countDownButton.setRemainingSeconds((adDuration - position) / 1000);
    } else {
      countDownButton.setRemainingSeconds(0);
    }
  }

  private void addCardView() {
    // The card starts at stage 3 and showEndCard moves it to stage 7.
    cardView.setStage(3);
    addView(cardView, cardParams);
  }

  private void expandCard() {
    switch (awardViewType) {
      case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT:
        cardView.setRoundCorners(cardView, DisplayUtils.dp2px(context, 8));
        cardView.setBackgroundColor(Color.WHITE);
        // Slides up by 89+16 = 105dp, the card's height plus a margin: it starts just below the
        // parent and ends 16dp above the bottom edge.
        cardView.animateProperty(cardView, "translationY",
                0, -DisplayUtils.dp2px(context, 89 + 16), 500);
        cardView.startHeartBeat();
        break;
      case QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE:
      case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE:
        cardView.setBackgroundColor(Color.WHITE);
        cardView.getBackground().setAlpha(240);
        // Slides up exactly the card's 77dp height, so it ends flush with the bottom.
        cardView.animateProperty(cardView, "translationY",
                0, -DisplayUtils.dp2px(context, 77), 500);
        cardView.startHeartBeat();
        break;
    }
    // Landscape-in-portrait has no case above: the card keeps its full-parent params and only
    // pulses.
    cardView.startPulse();
  }

  public boolean endCardShown = false;

  /**
   * Reached from the timeout, the ended event and the error event. Only the first call shows it.
   */
  private void showEndCard() {
    // Reached from the timeout, the ended event and the error event; this flag makes every call
    // after the first return at once.
    if (endCardShown) {
      return;
    }

    endCardShown = true;
    cardView.setBackgroundColor(Color.WHITE);
    switch (awardViewType) {
      case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT:
        cardView.setRoundCorners(cardView, DisplayUtils.dp2px(context, 0));
        cardView.getBackground().setAlpha(240);
        cardView.setLayoutParams(expandedCardParams);
        cardView.setStage(7);
        // Translation is reset because the new params move the card below the parent again. It
        // then rises by the display height minus 105dp: with a 2000px display and 105dp = 315px at
        // density 3, that is 1685px.
        cardView.setTranslationY(0);
        cardView.animateProperty(cardView, "translationY",
                0, -(DisplayUtils.getDisplayHeight(context) - DisplayUtils.dp2px(context, 89 + 16)),
                500);
        break;
      case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT:
        // The card starts transparent. The cover is pinned to the top at full display width and
        // width*9/16 height (1080 gives 607), and the expanded card params place the card below
        // it.
        cardView.setAlpha(0f);
        cardView.setLayoutParams(expandedCardParams);
        cardView.setStage(7);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.clear(R.id.qy_trueview_cover_img);
        constraintSet.constrainWidth(R.id.qy_trueview_cover_img,
                DisplayUtils.getDisplayWidth(context));
        constraintSet.constrainHeight(R.id.qy_trueview_cover_img,
                DisplayUtils.getDisplayWidth(context) * 9 / 16);
        constraintSet.connect(R.id.qy_trueview_cover_img, ConstraintSet.TOP,
                this.getId(), ConstraintSet.TOP);
        constraintSet.connect(R.id.qy_trueview_cover_img, ConstraintSet.LEFT,
                this.getId(), ConstraintSet.LEFT);
        constraintSet.connect(R.id.qy_trueview_cover_img, ConstraintSet.RIGHT,
                this.getId(), ConstraintSet.RIGHT);
        constraintSet.setDimensionRatio(R.id.qy_trueview_cover_img, "H,16:9");

        constraintSet.applyTo(this);

        // From KitKat on, the cover's move runs as a 1000ms AutoTransition and the card fades in
        // once it ends. Older versions fade the card in at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          AutoTransition transition = new AutoTransition();
          transition.setDuration(1000);
          transition.addTarget(R.id.qy_trueview_cover_img);

          transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
              cardView.animateAlpha(cardView, 0f, 1, 1000);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
          });

          TransitionManager.beginDelayedTransition(this, transition);
        } else {
          cardView.animateAlpha(cardView, 0f, 1, 1000);
        }
        break;
      case QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE:
      case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE:
        cardView.getBackground().setAlpha(240);
        cardView.setLayoutParams(expandedCardParams);
        cardView.setStage(7);
        cardView.setTranslationY(0);

        // The card starts just right of the parent and is 307dp wide, so shifting it left by 307dp
        // brings its right edge to the parent's right edge.
        cardView.animateProperty(cardView, "translationX",
                0, -DisplayUtils.dp2px(context, 307), 500);

        break;
    }
    // In the end state the player is hidden and the cover shows again; the close icon is brought
    // to front so nothing covers it.
    player.setVisibility(GONE);
    cardView.startWobble();
    setViewVisibility(coverImage, VISIBLE);
    setViewVisibility(countDownButton, GONE);
    setViewVisibility(voiceImage, GONE);
    setViewVisibility(closeImage, VISIBLE);
    closeImage.bringToFront();
  }

  public void pauseVideo() {
    videoController.pauseIfPlaying();
  }

  public void resumeVideo() {
    videoController.resumeIfPaused();
  }

  public AtomicBoolean getEventSent() {
    return eventSent;
  }

  public boolean isEndCardShown() {
    return endCardShown;
  }

  @Override
  public void onClick(View v) {
    // Only a player click checks tapValid; a cover click reports ClickArea.BUTTON with the last
    // touch-down coordinates even after a drag.
    if (v.getId() == R.id.qy_trueview_player && tapValid) {
      videoController.togglePlayPause();
    } else if (v.getId() == R.id.qy_trueview_close_img) {
      adActionListener.onCloseClick();
    } else if (v.getId() == R.id.qy_video_voice_img) {
      if (isMuted()) {
        unmute();
      } else {
        mute();
      }
    } else if (v.getId() == R.id.qy_trueview_cover_img) {
      ClickData clickData = new ClickData.Builder()
              .setClickArea(ClickArea.BUTTON)
              .setViewTag(CommonUtils.describeViewRect(v))
              .setPosition(touchX, touchY).build();
      adActionListener.onAdClick(clickData);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    // ACTION_DOWN returns false so the view still gets its click.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      touchX = (int) event.getRawX();
      touchY = (int) event.getRawY();
      tapValid = true;
      return false;
    }

    // A move beyond 10px turns the gesture from a tap into a drag.
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      // Down at (100,200) then a move to (112,200) gives a 12px gap, more than 10, so the tap is
      // cancelled and the move is consumed.
      if (Math.abs(event.getRawX() - touchX) > 10 || Math.abs(event.getRawY() - touchY) > 10) {
        tapValid = false;
        return true;
      }
    }

    return false;
  }

  public void setActionListener(AdActionListener actionListener) {
    adActionListener = actionListener;
  }

  @Override
  public void onSuccess(Object readyCode) {
    // The ready code must be an Integer; any other type throws ClassCastException here.
    onImageLoaded((Integer) readyCode);
  }

  /**
   * Public and also returned by getEventSent, so code outside this layout can read or set whether
   * the trueview event has gone out.
   */
  public AtomicBoolean eventSent = new AtomicBoolean(false);
}
