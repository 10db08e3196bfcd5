/*
 * Forwards player events to an ad report and drives a PlaybackControl on request, without drawing
 * any controls of its own. The controller comes from setController, and every playback command
 * returns early until it is set. onStateChanged and onPositionChanged come from BasePlayerView and
 * report state and progress to the controller's PlaybackEvents. State reads the report fresh from
 * the controller, while progress uses the copy cached in setController. Volume comes from a
 * VolumeObserver created in the constructor.
 */
package com.norvabex.sspsdk.component.player;

import android.content.Context;

import com.norvabex.sspsdk.ssp.event.PlaybackEvents;
import com.norvabex.sspsdk.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class RollAdVideoPresenter extends BasePlayerView {

    /**
     * Null until setController runs; every public command method checks it and does nothing while
     * it is null.
     */
    private PlaybackControl playerController;
    /**
     * Cached once in setController; onPositionChanged reads this copy, while dispatchState asks
     * the controller again on each call.
     */
    private PlaybackEvents playbackEvents;
    private AtomicBoolean attached = new AtomicBoolean(true);


    private Context context;
    /**
     * Returned by isPlayAllowed; starts true and changes only through setPlayAllowed.
     */
    private boolean playAllowed = true;
    private VolumeObserver volumeObserver;

    public RollAdVideoPresenter(Context context) {
        super(context);

        this.context = context;
        volumeObserver = new VolumeObserver(context);
    }


    @Override
    public void setController(PlaybackControl controller) {
        playerController = controller;
        // dispatchState dereferences playerController without a null check, so this must run
        // before any state change arrives.
        playbackEvents = playerController.getAdReport();
    }

    @Override
    protected void onStateChanged(int state) {
        dispatchState(state);
    }

    private void dispatchState(int state) {
        final PlaybackEvents ad = playerController.getAdReport();
        if (ad == null) {
            return;
        }
        ad.reportState(state);
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
    }

    @Override
    protected void onPositionChanged(int percent,
                                     int position, int duration, int countdown) {
        if (playbackEvents == null) {
            return;
        }
        // A position past the duration is reported as state 10 instead of progress; otherwise
        // progress is sent only while the controller says it is playing.
        if (duration < position) {
            Logger.debug("updateProgress: duration < position");
            playbackEvents.reportState(10);
        } else if (playerController.isStatePlaying()) {
            playbackEvents.reportProgress(position);
        }
    }

    @Override
    protected void resetControls() {

    }

    @Override
    protected void onPlayerReleased() {

    }

    @Override
    public boolean isPlayAllowed() {
        return playAllowed;
    }

    public void togglePlayPause() {
        if (playerController == null) {
            return;
        }

        // Idle starts playback, active states (playing, preparing, buffering) pause, and paused,
        // prepared, buffering-paused or error states restart.
        if (playerController.isStateIdle()) {
            playerController.onControlRequestPlay();
        } else if (playerController.isStatePlaying() || playerController.isStatePreparing() || playerController.isStateBuffering()) {
            playerController.pausePlayback();
        } else if (playerController.isStatePaused() || playerController.isStatePrepared()
                || playerController.isStateBufferingPaused() || playerController.isStateError()) {
            playerController.restartPlayback();
        }
    }

    public void resumeIfPaused() {
        if (playerController == null) {
            return;
        }

        // Playing, preparing and buffering are left alone, so calling this during playback has no
        // effect.
        if (playerController.isStateIdle()
                || playerController.isStatePaused() || playerController.isStateBufferingPaused()
                || playerController.isStateError() || playerController.isStatePrepared()) {
            playerController.onControlRequestPlay();
        }
    }

    public void pauseIfPlaying() {
        if (playerController == null) {
            return;
        }

        if (playerController.isStatePlaying() || playerController.isStatePreparing() || playerController.isStateBuffering()) {
            playerController.pausePlayback();
        }
    }

    public void release() {
        if (playerController == null) {
            return;
        }

        playerController.release();
    }

    public void mute() {
        if (playerController == null) {
            return;
        }

        // Mutes both channels; updateVolume later restores the level read from the observer.
        playerController.setVolume(0.0F, 0.0F);
    }

    public void updateVolume() {
        if (playerController == null) {
            return;
        }
        float volume = volumeObserver.getVolume();
        // The same observed level is applied to left and right.
        playerController.setVolume(volume, volume);
    }

    public void setPlayAllowed(boolean allowed) {
        playAllowed = allowed;
    }
}
