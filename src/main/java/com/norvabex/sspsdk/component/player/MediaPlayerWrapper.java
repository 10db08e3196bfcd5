/*
 * Runs a MediaPlayer on its own HandlerThread. Each package-level control method posts a matching
 * apply step to playerHandler, so steps run on that thread in the order the calls were made.
 * MediaPlayer callbacks come back to this object and are passed to the PlayerControl listener
 * through a single-thread executor, so listener calls run one at a time, in the order they
 * arrived. A ten-second timeout on a ThreadManager looper reports an error when preparation or
 * buffering stalls, and timedOut then suppresses a late prepared callback. getCurrentPosition and
 * getDuration read the player directly on the caller's thread.
 */
package com.norvabex.sspsdk.component.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 播放器封装层，负责管理底层播放器的调用和线程安全
 */
class MediaPlayerWrapper implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Created on the player thread by the posted createMediaPlayer, so it is null until that step
     * runs and again after release; every apply step checks for null first.
     */
    private MediaPlayer mediaPlayer = null;
    private HandlerThread playerThread = null;
    private Handler playerHandler = null;
    private ExecutorService callbackExecutor = null;

    private PlayerControl listener = null;

    /**
     * Set when the prepare timeout fires and cleared for each new data source; onPrepared checks
     * it so that a prepare finishing after the timeout is not reported as success.
     */
    private AtomicBoolean timedOut = new AtomicBoolean(false);
    /**
     * Acts only on message 1. applyDataSource and buffering start post it with a 10 s delay;
     * onPrepared, buffering end and release remove it.
     */
    private Handler timeoutHandler = new Handler(ThreadManager.getInstance().getLooper(4)) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                onPrepareTimeout();
            }
        }
    };

    /**
     * The thread is started and player creation is posted before the constructor returns. Any
     * control call posted afterwards therefore runs after the MediaPlayer exists.
     */
    MediaPlayerWrapper(PlayerControl listener) {
        this.listener = listener;
        playerThread = new HandlerThread("iad_player");
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper());
        callbackExecutor = Executors.newSingleThreadExecutor();

        initPlayer();
    }

    private void initPlayer() {
        playerHandler.post(this::createMediaPlayer);
    }

    private void createMediaPlayer() {
        // Stream type, screen-on flag and all listeners are set before any data source, so the
        // first preparation already reports back to this object.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);

        // 设置监听
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * 设置新的 video surface
     */
    void setSurface(Surface surface) {
        if (playerHandler == null) {
            return;
        }
        playerHandler.post(() -> this.applySurface(surface));
    }

    // 真实地调用mediaPlayer
    private void applySurface(Surface surface) {
        try {
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setSurface(surface);
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_player", "start: ", e);
        }
    }

    void setDataSource(String path) {
        playerHandler.post(() -> applyDataSource(path));
    }

    /**
     * Starts asynchronous preparation and arms the timeout; the outcome arrives through
     * onPrepared, or through onPrepareTimeout after 10 seconds. Both a null player and any
     * exception are reported as onError with what -1 and extra 0.
     */
    private void applyDataSource(String path) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();

                // removeMessages drops a timeout left over from an earlier source, so at most one
                // prepare timeout is pending.
                timedOut.set(false);
                timeoutHandler.removeMessages(1);

                timeoutHandler.sendEmptyMessageDelayed(1, 10 * 1000L);
            } else {
                onError(mediaPlayer, -1, 0);
            }
        } catch (Exception e) {
            onError(mediaPlayer, -1, 0);
            Logger.errorWithTagAndThrowable("ssp_player", "setDataSource: ", e);
        }
    }

    /**
     * Runs on the timeout looper, not the player thread; timedOut is set before the error is
     * reported so that a later onPrepared is ignored.
     */
    private void onPrepareTimeout() {
        Log.d("ssp_player", "timeOut: ");
        timedOut.set(true);
        onError(mediaPlayer, -1, 0);
    }

    /**
     * Returns at once. Failures in the posted step reach the listener as onError and are not
     * thrown to the caller.
     */
    void start() {
        if (playerHandler == null) {
            return;
        }
        playerHandler.post(this::applyStart);
    }

    private void applyStart() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_player", "start: ", e);
            onError(mediaPlayer, -1, 0);
        }
    }

    void reset() {
        if (playerHandler == null) {
            return;
        }
        playerHandler.post(this::applyReset);
    }

    private void applyReset() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
        } catch (Exception e) {
            onError(mediaPlayer, -1, 0);
            Logger.errorWithTagAndThrowable("ssp_player", "start: ", e);
        }
    }

    void pause() {
        if (playerHandler == null) {
            return;
        }
        playerHandler.post(this::applyPause);
    }

    private void applyPause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            onError(mediaPlayer, -1, 0);
            Logger.errorWithTagAndThrowable("ssp_player", "start: ", e);
        }
    }

    void setVolume(float left, float right) {
        if (playerHandler == null) {
            return;
        }
        playerHandler.post(() -> this.applyVolume(left, right));
    }

    /**
     * left is the master volume, clamped to 0..1, and right is a balance, clamped to -1..1. A
     * positive balance lowers the left channel and a negative one lowers the right. Example: left
     * 0.8, right 0.5 gives 0.4 left and 0.8 right; right -0.25 gives 0.8 left and 0.6 right.
     */
    private void applyVolume(float left, float right) {
        try {
            float clampedLeft = clamp(left, 0f, 1f);
            float clampedRight = clamp(right, -1f, 1f);

            float leftVolume = clampedLeft;
            float rightVolume = clampedLeft;

            if (clampedRight > 0) {
                rightVolume = clampedLeft;
                leftVolume = clampedLeft * (1f - clampedRight);
            } else if (clampedRight < 0) {
                rightVolume = clampedLeft * (1 + clampedRight);
            }

            if (mediaPlayer != null) {
                mediaPlayer.setVolume(leftVolume, rightVolume);
            }
        } catch (Exception e) {
            onError(mediaPlayer, -1, 0);
            Logger.errorWithTagAndThrowable("ssp_player", "start: ", e);
        }
    }

    void seekTo(long pos) {
        if (playerHandler == null) {
            return;
        }
        playerHandler.post(() -> this.applySeekTo(pos));
    }

    private void applySeekTo(long pos) {
        try {
            if (mediaPlayer != null) {
                // From API 26 the seek uses SEEK_CLOSEST to land on the nearest frame; older APIs
                // take only int milliseconds, so pos is narrowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer.seekTo(pos, MediaPlayer.SEEK_CLOSEST);
                } else {
                    mediaPlayer.seekTo((int) pos);
                }
            }
        } catch (Exception e) {
            onError(mediaPlayer, -1, 0);
            Logger.errorWithTagAndThrowable("ssp_player", "start: ", e);
        }
    }

    /**
     * MediaPlayerWrapper声明周期管理，谨慎调用
     */
    void release() {
        if (playerThread == null) {
            return;
        }
        // Captured before nulling so that already queued calls finish first. Release and thread
        // quit run last on the player thread; a player whose posted creation had not run yet is
        // read there. Calls posted later see a null player and do nothing. A pending timeout is
        // dropped, and the callback executor stops after it on the timeout looper.
        final MediaPlayer player = mediaPlayer;
        final HandlerThread thread = playerThread;
        playerHandler.post(() -> {
            releaseResources(player != null ? player : mediaPlayer, thread);
            mediaPlayer = null;
            timeoutHandler.removeMessages(1);
            timeoutHandler.post(callbackExecutor::shutdown);
        });
        mediaPlayer = null;
    }

    /**
     * The surface is detached and the player released before the thread quits, so the last player
     * call runs on a live looper. Errors are only logged and are not passed to the listener.
     */
    private static void releaseResources(MediaPlayer player, HandlerThread thread) {
        try {
            player.setSurface(null);
            player.release();
            thread.quit();
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_player", "release: ", e);
        }
    }

    /**
     * Returns 0 before the posted creation has run or after release.
     */
    int getCurrentPosition() {
        int value = 0;
        if (mediaPlayer != null) {
            value = mediaPlayer.getCurrentPosition();
        }
        return value;
    }

    int getDuration() {
        int stat = 0;
        if (mediaPlayer != null) {
            stat = mediaPlayer.getDuration();
        }
        return stat;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // After a timeout the error has already been reported, so this is skipped; otherwise the
        // pending timeout is removed so it cannot fire after success.
        if (listener != null && !timedOut.get()) {
            timeoutHandler.removeMessages(1);
            callbackExecutor.submit(this::notifyPrepared);
        }
    }

    private void notifyPrepared() {
        listener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            callbackExecutor.submit(this::notifyCompletion);
        }
    }

    private void notifyCompletion() {
        listener.onCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            callbackExecutor.submit(() -> this.notifyBufferingUpdate(percent));
        }
    }

    private void notifyBufferingUpdate(int percent) {
        listener.onBufferingUpdate(percent);
    }

    /**
     * Also called by the wrapper itself with what -1 and extra 0, and mp may then be null.
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion
     * for it.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            callbackExecutor.submit(() -> this.notifyError(what, extra));
        }
        return true;
    }

    /**
     * Returning a value makes the submitted lambda a Callable, which matches the checked exception
     * declared here.
     */
    private Boolean notifyError(int what, int extra) throws Exception {
        return listener.onError(what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            callbackExecutor.submit(() -> this.notifyInfo(what, extra));
        }

        // Buffering start re-arms the same 10 s timer, so a stall longer than that reaches
        // onPrepareTimeout and is reported as an error; buffering end cancels it.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            timeoutHandler.sendEmptyMessageDelayed(1, 10 * 1000L);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            timeoutHandler.removeMessages(1);
        }

        return false;
    }

    private Boolean notifyInfo(int what, int extra) throws Exception {
        return listener.onInfo(what, extra);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            callbackExecutor.submit(() -> this.notifyVideoSizeChanged(width, height));
        }
    }

    private void notifyVideoSizeChanged(int width, int height) {
        listener.onVideoSizeChanged(width, height);
    }

    /**
     * Values below lower give lower; otherwise the result is the smaller of val and upper.
     * Example: clamp(1.5, 0, 1) is 1 and clamp(-0.2, 0, 1) is 0. NaN fails both comparisons and
     * gives upper.
     */
    private static final float clamp(float val, float lower, float upper) {
        float clamped;
        if (val < lower) {
            clamped = lower;
        } else {
            clamped = val < upper ? val : upper;
        }
        return clamped;
    }
}
