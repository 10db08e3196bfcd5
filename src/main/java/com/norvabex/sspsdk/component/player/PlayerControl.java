package com.norvabex.sspsdk.component.player;

/**
 * Unified interface for player control
 */
interface PlayerControl {

    /**
     * player prepared
     */
    void onPrepared();

    /**
     * buffering progress
     */
    void onBufferingUpdate(int percent);

    /**
     * player error
     */
    boolean onError(int what, int extra);

    /**
     * playback completed
     */
    void onCompletion();

    /**
     * video size changed
     */
    void onVideoSizeChanged(int width, int height);

    /**
     * The info counterpart to onError. Both return a boolean result.
     */
    boolean onInfo(int what, int extra);

}
