/*
 * Shows a video ad. A black container holds a TextureView for the frames and a BasePlayerView
 * control overlay, and a MediaPlayerWrapper plays the creative URL. Playback starts only when the
 * player has prepared and the texture surface is attached; both paths call tryStartPlayback, which
 * proceeds only once both flags are set. playState is an int state machine moved by player
 * callbacks and by control requests. Each change goes through onPlayStateChanged, which starts or
 * stops a one-second progress timer and forwards the state to the control view on the main thread.
 * After completion, an optional guide period is counted by that timer before the final completed
 * state.
 */
package com.norvabex.sspsdk.component.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvabex.sspsdk.component.player.view.VideoTextureView;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.event.PlaybackEvents;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频播放器view，负责管理MediaPlayerWrapper，控制view的生命周期
 */
public class VideoPlayerView extends FrameLayout implements
        TextureView.SurfaceTextureListener, PlaybackControl {

    private Context context;

    /** 当前播放状态 */
    private int playState = STATE_IDLE;

    /** 初始状态，播放未开始 */
    private static final int STATE_IDLE = 0;

    /** 准备中 */
    private static final int STATE_PREPARING = 1;

    /** 准备就绪 */
    private static final int STATE_PREPARED = 2;

    /** 正在播放 */
    private static final int STATE_PLAYING = 3;

    /** 暂停播放 */
    private static final int STATE_PAUSED = 4;

    /** 正在缓冲(播放器正在播放时，缓冲区数据不足，进行缓冲，缓冲区数据足够后恢复播放) */
    private static final int STATE_BUFFERING_PLAYING = 5;

    /** 正在缓冲(播放器正在播放时，缓冲区数据不足，进行缓冲，此时暂停播放器，继续缓冲，缓冲区数据足够后恢复暂停) */
    private final static int STATE_BUFFERING_PAUSED = 6;

    /** 播放错误 */
    private static final int STATE_ERROR = -1;

    /** 播放完成 */
    private static final int STATE_COMPLETED = 7;

    /** 显示引导素材状态  */
    private static final int STATE_GUID_SHOW = 8;

    /** 引导素材暂停 */
    private static final int STATE_GUID_PAUSE = 9;

    /** 多素材播放完毕 */
    private static final int STATE_COMPLETED_FOR_MULTIPLE_CREATIVE = 10;

    /** 当前播放器的显示模式 */
    private int displayMode = MODE_NORMAL;

    /** 普通模式 */
    private static final int MODE_NORMAL = 30;

    /** 全屏模式 */
    private static final int MODE_FULL_SCREEN = 31;

    /**
     * Must be set through setControlView before playback begins: tryStartPlayback, state
     * notifications and video size changes call it without a null check.
     */
    private BasePlayerView controlView;

    private FrameLayout container;

    /** 用于渲染视频画面 */
    private VideoTextureView textureView;
    /** 媒体播放器视频控件 */
    private MediaPlayerWrapper mediaPlayer;

    /**
     * The first texture received is kept for the life of the view. Later onSurfaceTextureAvailable
     * calls put it back into the view instead of replacing it, and onSurfaceTextureDestroyed
     * returns false while it is held.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * Set from different threads: surfaceReady from the texture callback path and playerPrepared
     * from the wrapper's callback thread. canStartPlayback needs both to be true.
     */
    private AtomicBoolean surfaceReady = new AtomicBoolean(false);
    private AtomicBoolean playerPrepared = new AtomicBoolean(false);


    /**
     * Reported position in ms. It is sampled from the player while playing, advanced by 1000 per
     * tick during the guide period, and reset to 0 by resetPlayer.
     */
    private int playedPosition = 0;
    private int totalDuration = 0;
    private int skipDuration = 0;
    /**
     * Milliseconds of guide display after the video completes; with 0, completion goes straight to
     * the final completed state.
     */
    private int guideDuration = 0;
    /** 引导素材已展示的时长(ms) */
    private int guideShownTime = 0;

    /** 播放地址 */
    private String videoUrl;
    /** 广告素材信息 */
    private AdInfo adInfo;
    /** 上报 */
    private PlaybackEvents adReport;

    /** 整体进度计时器 */
    private Timer progressTimer;
    /**
     * Recreated by every startProgressTimer call, because a cancelled Timer or TimerTask cannot be
     * scheduled again.
     */
    private TimerTask progressTimerTask;


    /**
     * These callbacks run on the wrapper's callback thread, not the main thread; state changes
     * reach the control view through onPlayStateChanged, which posts to main.
     */
    private PlayerControl playerListener = new PlayerControl() {
        @Override
        public void onPrepared() {
            // If the user paused during preparation, playState is PAUSED and playback waits for an
            // explicit play request instead of starting here.
            playerPrepared.set(true);

            if (playState != STATE_PAUSED) {
                tryStartPlayback();
            }
        }

        @Override
        public void onCompletion() {
            // 播放完成
            playState = STATE_COMPLETED;
            onPlayStateChanged(playState);

            Logger.debugAll("ssp_player", "onCompletion ——> STATE_COMPLETED");

            // Two notifications are sent: COMPLETED first, then either GUID_SHOW, during which the
            // still-running timer counts guide time, or the final completed state, which stops the
            // timer.
            if (guideDuration > 0) {
                playState = STATE_GUID_SHOW;
            } else {
                playState = STATE_COMPLETED_FOR_MULTIPLE_CREATIVE;
            }
            onPlayStateChanged(playState);
        }

        @Override
        public void onBufferingUpdate(int percentage) {
            Logger.debugAll("ssp_player", "onBufferingUpdate: ", percentage);
        }

        @Override
        public boolean onError(int what, int extra) {
            // Errors whose what or extra equals -38 or Integer.MIN_VALUE are only logged and leave
            // the state unchanged. Any other error moves to STATE_ERROR, which stops the progress
            // timer and lets restartPlayback reinitialise.
            Logger.debugAll("ssp_player", "onError ——> STATE_ERROR ———— what：" + what
                    + ", extra: " + extra);
            // 播放错误
            if (what == -38 || what == Integer.MIN_VALUE
                    || extra == -38 || extra == Integer.MIN_VALUE) {
                // Do nothing
            } else {
                playState = STATE_ERROR;
                onPlayStateChanged(playState);
            }
            return true;
        }

        @Override
        public boolean onInfo(int what, int extra) {
            // PLAYING is set when rendering starts, not when start is called, so updateProgress
            // begins sampling positions only once frames are shown.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {    // 视频开始渲染
                playState = STATE_PLAYING;

                onPlayStateChanged(playState);

                Logger.debugAll("ssp_player", "onInfo ——> MEDIA_INFO_VIDEO_RENDERING_START：STATE_PLAYING");
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {    // 视频卡顿
                // Buffering that starts while paused keeps the paused variant, so that buffering
                // end returns to PAUSED rather than resuming.
                if (playState != STATE_PAUSED && playState != STATE_BUFFERING_PAUSED) {
                    playState = STATE_BUFFERING_PLAYING;

                    Logger.debugAll("ssp_player", "onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PLAYING");
                } else {
                    playState = STATE_BUFFERING_PAUSED;
                    Logger.debugAll("ssp_player", "onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PAUSED");
                }
                onPlayStateChanged(playState);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {    // 视频恢复播放
                // At most one of these two checks can match, because the first one moves the state
                // to PLAYING.
                if (playState == STATE_BUFFERING_PLAYING) {
                    playState = STATE_PLAYING;
                    onPlayStateChanged(playState);
                    Logger.debugAll("ssp_player", "onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PLAYING");
                }

                if (playState == STATE_BUFFERING_PAUSED) {
                    playState = STATE_PAUSED;
                    onPlayStateChanged(playState);
                    Logger.debugAll("ssp_player", "onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PAUSED");
                }
            } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
                Logger.debugAll("ssp_player", "视频不能seekTo，为直播视频");
            } else {
                Logger.debugAll("ssp_player", "onInfo ——> what：" + what);
            }
            return true;
        }

        private void notifyVideoSize(int width, int height) {
            textureView.setVideoSize(width, height);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // The texture view is resized on the main thread; onVideoSizeChanged below still runs on
            // the callback thread.
            ThreadManager.getInstance().postToMain(() -> notifyVideoSize(width, height));

            controlView.onVideoSizeChanged(width, height);

            Logger.debugAll("ssp_player", "onVideoSizeChanged ——> width：" + width + "， height：" + height);
        }
    };


    public VideoPlayerView(Context context) {
        this(context, null);
    }

    /**
     * The wrapper and its player thread are created here, before the view is attached, and keep
     * running until release.
     */
    public VideoPlayerView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        mediaPlayer = new MediaPlayerWrapper(playerListener);
        initContainer();
        initTextureView();
    }

    private void initContainer() {
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(container, params);
    }

    /**
     * removeView keeps repeated calls from adding the view twice; index 0 places the texture under
     * the control overlay added later.
     */
    private void initTextureView() {
        if (textureView == null) {
            textureView = new VideoTextureView(context);
            textureView.setSurfaceTextureListener(this);
        }
        container.removeView(textureView);
        FrameLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        container.addView(textureView, 0, params);
    }

    /**
     * adInfo must be non-null. Guide time is cleared, but totalDuration, skipDuration and
     * guideDuration keep their previous values; preparation starts and the state becomes
     * PREPARING.
     */
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;

        guideShownTime = 0;
        videoUrl = adInfo.getCreativeUrl();

        mediaPlayer.setDataSource(videoUrl);

        playState = STATE_PREPARING;

        onPlayStateChanged(playState);
    }

    /**
     * 视频信息更新，总时长、可跳过时长等
     * @param adInfo 广告物料
     * @param totalDuration 视频总时长(ms)
     * @param skipDuration 可跳过时长(ms)
     */
    public void setAdInfoWithSize(AdInfo adInfo, int totalDuration, int skipDuration) {
        this.totalDuration = totalDuration;
        this.skipDuration = skipDuration;
        // setAdInfo does not touch guideDuration, so a call to setAdInfo alone keeps the previous
        // guide duration.
        guideDuration = adInfo.getGuideShowDuration();

        setAdInfo(adInfo);
    }

    /**
     * Same flow as setAdInfo but for a bare URL; adInfo and guideDuration are left unchanged.
     * restartPlayback uses it to prepare the same URL again after resetPlayer.
     */
    public void setVideoUrl(String videoUrl, int totalDuration, int skipDuration) {
        this.totalDuration = totalDuration;
        this.skipDuration = skipDuration;

        guideShownTime = 0;

        this.videoUrl = videoUrl;

        mediaPlayer.setDataSource(this.videoUrl);

        playState = STATE_PREPARING;

        onPlayStateChanged(playState);
    }

    public void setAdReport(PlaybackEvents playbackEvents) {
        this.adReport = playbackEvents;
    }

    @Override
    public PlaybackEvents getAdReport() {
        return adReport;
    }


    /**
     * Replaces any previous overlay. The new overlay is reset and given this view as its
     * controller before it is added above the texture.
     */
    public void setControlView(BasePlayerView controlView) {
        container.removeView(this.controlView);
        this.controlView = controlView;
        this.controlView.resetControls();
        this.controlView.setController(this);
        FrameLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        container.addView(this.controlView, params);
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public int getTotalDuration() {
        return totalDuration;
    }

    @Override
    public int getSkipDuration() {
        return skipDuration;
    }

    /**
     * <p>启动，重新播放，继续播放</p>
     */
    @Override
    public void onControlRequestPlay() {
        // A banner overlay resumes from its saved position; any other overlay resumes according to
        // the current playState.
        if (controlView instanceof BannerPlayerView) {
            startBannerPlayback();
        } else {
            restartPlayback();
        }
    }

    /**
     * 媒体播放器和surface都准备就绪时可播放
     */
    private boolean canStartPlayback() {
        // mediaPlayer is null after releasePlayer, so nothing starts once the view has been
        // released.
        return mediaPlayer != null && playerPrepared.get() && surfaceReady.get();
    }

    /**
     * Reached from the callback thread through onPrepared and from the surface path, so it is
     * synchronized. The state becomes PREPARED and the timer starts even when the overlay refuses
     * play; that state then moves on only through a later play request.
     */
    private synchronized void tryStartPlayback() {
        if (canStartPlayback()) {
            // 准备就绪
            playState = STATE_PREPARED;

            if (controlView instanceof BannerPlayerView) {
                if (controlView.isPlayAllowed()) {
                    startBannerPlayback();
                }
            } else if (controlView.isPlayAllowed()) {
                restartPlayback();
            }

            onPlayStateChanged(playState);
        }
    }

    private void startBannerPlayback() {
        if (canStartPlayback()) {
            restartPlayback();

            // Read after restartPlayback has posted start; the wrapper runs posted steps in order,
            // so the seek follows the start.
            int previousPlaybackPosition = ((BannerPlayerView) controlView).getSavedPosition();

            Logger.debugAll("ssp_player", "startOnBannerVideoPrepared: "
                    + previousPlaybackPosition + ",mCurrentState:" + this.playState);

            if (previousPlaybackPosition > 0) {
                seekTo(previousPlaybackPosition);
            }

        }
    }

    @Override
    public void restartPlayback() {
        // No start while preparing (an invalid MediaPlayer state): tryStartPlayback starts the
        // player once it is prepared. The state stays PREPARING until rendering starts.
        if (this.playState == STATE_PREPARING) {
            // 准备中
            this.playState = STATE_PREPARING;
            onPlayStateChanged(this.playState);

        } else if (this.playState == STATE_PAUSED) {
            // 从暂停状态中恢复播放
            mediaPlayer.start();

            this.playState = STATE_PLAYING;

            onPlayStateChanged(this.playState);

            Logger.debugAll("ssp_player", "STATE_PLAYING");
        } else if (this.playState == STATE_BUFFERING_PAUSED) {
            // 从缓冲暂停中恢复
            mediaPlayer.start();

            this.playState = STATE_BUFFERING_PLAYING;

            onPlayStateChanged(this.playState);

            Logger.debugAll("ssp_player", "STATE_BUFFERING_PLAYING");
        } else if (this.playState == STATE_COMPLETED || this.playState == STATE_ERROR
                || this.playState == STATE_COMPLETED_FOR_MULTIPLE_CREATIVE) {
            // 播放完毕或播放过程中出错的时候，重新播放需要重新初始化整个状态
            resetPlayer();
            setVideoUrl(videoUrl, totalDuration, skipDuration);
            // Re-attaches the cached surface; tryStartPlayback starts once the source is prepared.
            startSurfacePlayback();
        } else if (this.playState == STATE_GUID_PAUSE) {
            // 从引导素材暂停中恢复
            this.playState = STATE_GUID_SHOW;

            onPlayStateChanged(this.playState);

            Logger.debugAll("ssp_player", "STATE_GUID_SHOW");

        } else if (this.playState == STATE_PREPARED) {
            // Only starts the player; the state moves to PLAYING when the rendering-start info
            // arrives.
            mediaPlayer.start();
        } else {
            Logger.debugAll("ssp_player", "NiceVideoPlayer在mCurrentState == "
                    + this.playState + "时不能调用restart()方法.");
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public void pausePlayback() {
        // A pause during PREPARING sets PAUSED, which onPrepared checks so that playback is not
        // started automatically afterwards.
        if (this.playState == STATE_PLAYING
                || this.playState == STATE_PREPARING) {

            mediaPlayer.pause();

            this.playState = STATE_PAUSED;

            onPlayStateChanged(this.playState);

            Logger.debugAll("ssp_player", "STATE_PAUSED");
        } else if (this.playState == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();

            this.playState = STATE_BUFFERING_PAUSED;

            onPlayStateChanged(this.playState);

            Logger.debugAll("ssp_player", "STATE_BUFFERING_PAUSED");
        } else if (this.playState == STATE_GUID_SHOW) {
            // The guide pause only changes state; updateProgress counts guide time only in
            // GUID_SHOW, so the count stops until play is requested.
            this.playState = STATE_GUID_PAUSE;

            onPlayStateChanged(this.playState);

            Logger.debugAll("ssp_player", "STATE_GUID_SHOW_PAUSE");
        }

    }

    /**
     * seek to
     */
    public void seekTo(long msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void resetPlayer() {
        // playerPrepared is cleared so that tryStartPlayback waits for the next onPrepared, while
        // surfaceReady stays set because the surface is reused.
        playedPosition = 0;

        playerPrepared.set(false);

        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    @Override
    public boolean isStateIdle() {
        return playState == STATE_IDLE;
    }

    @Override
    public boolean isStatePreparing() {
        return playState == STATE_PREPARING;
    }

    @Override
    public boolean isStatePrepared() {
        return playState == STATE_PREPARED;
    }

    @Override
    public boolean isStateBuffering() {
        return playState == STATE_BUFFERING_PLAYING;
    }

    @Override
    public boolean isStateBufferingPaused() {
        return playState == STATE_BUFFERING_PAUSED;
    }

    @Override
    public boolean isStatePlaying() {
        return playState == STATE_PLAYING;
    }

    @Override
    public boolean isStatePaused() {
        return playState == STATE_PAUSED;
    }

    @Override
    public boolean isStateGuideShown() {
        return playState == STATE_GUID_SHOW;
    }

    @Override
    public boolean isStateGuidePaused() {
        return playState == STATE_GUID_PAUSE;
    }

    @Override
    public boolean isStateError() {
        return playState == STATE_ERROR;
    }

    /** 当前是否播放完成 */
    @Override
    public boolean isStateCompleted() {
        // Checks the final completed state, not STATE_COMPLETED, so it becomes true only after any
        // guide period has ended.
        return playState == STATE_COMPLETED_FOR_MULTIPLE_CREATIVE;
    }

    @Override
    public boolean isFullscreen() {
        return displayMode == MODE_FULL_SCREEN;
    }

    @Override
    public int getDuration() {
        // Adds the guide time shown so far to the player's duration; the player is read on the
        // caller's thread.
        return mediaPlayer != null ? mediaPlayer.getDuration() + guideShownTime : 0;
    }

    @Override
    public int getCurrentPosition() {
        // Returns the value last stored by the progress timer, not a live read from the player.
        return playedPosition;
    }

    private int getPlayerPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.debugAll("ssp_player", "onSurfaceTextureAvailable: ");

        // Only the first texture is attached to the player. Later arrivals put the cached texture
        // back into the view, and the player keeps its existing surface; setSurfaceTexture needs
        // API 16.
        if (surfaceTexture == null) {
            surfaceTexture = surface;

            startSurfacePlayback();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textureView.setSurfaceTexture(surfaceTexture);
            }
        }
    }


    /**
     * The Surface is built once from the cached texture and reused by restarts. setSurface is only
     * posted, but the wrapper's queue runs it before any start posted after it.
     */
    private void startSurfacePlayback() {
        container.setKeepScreenOn(true);

        try {
            if (surface == null) {
                // surface复用
                surface = new Surface(surfaceTexture);
            }

            mediaPlayer.setSurface(surface);

            surfaceReady.set(true);

            tryStartPlayback();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorWithThrowable("打开播放器发生错误", e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // ignore
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returns false while a texture is cached, so the view leaves it alive; releasePlayer
        // releases it itself.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // ignore
    }

    /**
     * Afterwards mediaPlayer is null, so seekTo, setVolume and resetPlayer do nothing and
     * canStartPlayback is false. The state returns to IDLE without a notification.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        container.removeView(textureView);

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        playState = STATE_IDLE;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // The timer stops first, so no tick reads the player while it is torn down.
        stopProgressTimer();

        // 退出全屏模式
        displayMode = MODE_NORMAL;

        releasePlayer();

        if (controlView != null) {
            controlView.onPlayerReleased();
        }
    }

    protected void updateProgress() {
        if (playState == STATE_PLAYING) {
            // Positions are sampled only while PLAYING; buffering and paused ticks do nothing, so
            // the reported position holds still.
            playedPosition = getPlayerPosition();

            // Example: 5000 played over a totalDuration of 15000 gives 33. A zero divisor is replaced
            // by 1. Remaining is skipDuration − 5000, unless skipDuration is Integer.MAX_VALUE,
            // which is passed as is.
            int percent = playedPosition * 100 / (totalDuration == 0 ? 1 : totalDuration);

            controlView.onPositionChanged(percent, playedPosition, totalDuration,
                    skipDuration == Integer.MAX_VALUE ? Integer.MAX_VALUE
                            : skipDuration - playedPosition);
        } else if (playState == STATE_GUID_SHOW) {
            // Each tick adds 1000 ms of guide time. With guideDuration 3000, ticks at 1000 and
            // 2000 report progress, and the tick at 3000 reports completion and stops the timer.
            guideShownTime += 1000;
            if (guideDuration > guideShownTime) {
                playedPosition += 1000;

                int percent = playedPosition * 100 / (totalDuration == 0 ? 1 : totalDuration);

                controlView.onPositionChanged(percent, playedPosition, totalDuration,
                        skipDuration == Integer.MAX_VALUE ? Integer.MAX_VALUE
                                : skipDuration - playedPosition);
            } else {
                // 播放完成
                playState = STATE_COMPLETED_FOR_MULTIPLE_CREATIVE;
                onPlayStateChanged(playState);
            }

        }
    }

    /**
     * Called from the main thread and the callback thread. Timer start and stop are synchronized,
     * and the overlay is always notified on the main thread.
     */
    protected void onPlayStateChanged(int playState) {
        Logger.debugAll("ssp_player", "onPlayStateChanged: ", playState);

        // The parameter shadows the field; callers store the state before passing it.
        switch (playState) {
            case STATE_PREPARED:
                // 准备就绪，开始计时
                startProgressTimer();
                break;
            case STATE_COMPLETED_FOR_MULTIPLE_CREATIVE: // 播放完毕
            case STATE_ERROR: // 播放出错
                stopProgressTimer();
                break;
        }

        final int state = playState;

        ThreadManager.getInstance().postToMain(() -> notifyPlayStateChanged(state));
    }

    private void notifyPlayStateChanged(int state) {
        controlView.onStateChanged(state);
    }

    /**
     * Stopping first leaves both fields null, so one new timer and task are always created and at
     * most one timer runs. Each tick posts updateProgress to this view's thread.
     */
    protected synchronized void startProgressTimer() {
        stopProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTimerTask == null) {
            progressTimerTask = new TimerTask() {
                private void refreshProgress() {
                    updateProgress();
                }

                @Override
                public void run() {
                    VideoPlayerView.this.post(this::refreshProgress);
                }
            };
        }
        // The first tick runs immediately and later ticks run every 1000 ms.
        progressTimer.schedule(progressTimerTask, 0, 1000);
    }

    /**
     * Does nothing when no timer exists; both fields are cleared so the next start builds new
     * ones.
     */
    protected synchronized void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }
}
