/*
 * Plays one video with MediaPlayer into a child TextureView. prepare creates a fresh player for
 * the set path and prepares it asynchronously; onPrepared then applies the mute flag and starts
 * playback unless a pause was requested. The texture's Surface is attached once both the player
 * and the surface exist, whichever comes first. pause, resume and setMute record flags and act on
 * the player only once it is prepared or exists. Errors clear the prepared flag and go to the
 * error listener, and detaching from the window releases the player.
 */
package com.norvabex.sspsdk.component.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.norvabex.sspsdk.util.Logger;

/**
 * 开屏视频播放View：播放一个本地或网络视频，准备完成后自动开始播放。
 * 画面渲染在getRenderView()返回的TextureView上，它是本View(FrameLayout)的直接子View。
 */
public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "ssp_splash_player";

    private final TextureView renderView;
    private MediaPlayer mediaPlayer;
    /**
     * Made from the TextureView's SurfaceTexture; null until the texture is available and again
     * after it is destroyed.
     */
    private Surface surface;
    private String videoPath;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    /**
     * True only between onPrepared and the next error or release; pause and resume check it before
     * touching the player.
     */
    private boolean prepared = false;
    private boolean paused = false;
    private boolean muted = false;

    public VideoPlayerView(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        renderView = new TextureView(context);
        renderView.setSurfaceTextureListener(this);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /**
     * 异步准备，监听可以在调用之后设置：回调在主线程的下一次消息循环中才到达。
     */
    public void prepare() {
        // Any previous player is released first, so calling prepare again starts over.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        mediaPlayer.setOnErrorListener(this::onError);
        try {
            mediaPlayer.setDataSource(videoPath);
            // If the texture is not ready yet, the surface is attached later in
            // onSurfaceTextureAvailable.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable(TAG, "prepare: " + videoPath, e);
            // Posted so the error, like a MediaPlayer error, arrives after prepare returns, and a
            // listener set after the call still receives it.
            post(() -> onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public View getRenderView() {
        return renderView;
    }

    public void pause() {
        paused = true;
        // Before preparation only the flag is kept, and onPrepared reads it.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        paused = false;
        // MediaPlayer.start also replays a video that has finished, since isPlaying is false then.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void setMute(boolean mute) {
        // Kept for later players as well; applyVolume needs a player, hence the null check.
        muted = mute;
        if (mediaPlayer != null) {
            applyVolume();
        }
    }

    private void applyVolume() {
        float volume = muted ? 0f : 1f;
        mediaPlayer.setVolume(volume, volume);
    }

    private void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Applied again here, so a mute set before this player existed takes effect.
        applyVolume();
        // A pause requested while preparing keeps the video from starting.
        if (!paused) {
            mp.start();
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.errorWithTag(TAG, "onError: " + what + ", " + extra);
        // After an error, pause and resume no longer touch the player until a new prepare
        // succeeds.
        prepared = false;
        return errorListener != null && errorListener.onError(mp, what, extra);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is freed when the view leaves the window; playing again needs a new prepare.
        releasePlayer();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // ignore
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached before the surface is released, so it stops rendering into a
            // released surface.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells TextureView that the SurfaceTexture may be released now.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // ignore
    }
}
