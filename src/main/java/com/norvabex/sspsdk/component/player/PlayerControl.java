package com.norvabex.sspsdk.component.player;

/**
 * Unified interface for player control
 */
interface PlayerControl {

    /**
     * start video
     */
    void start();

    /**
     * seek to position
     */
    void seekTo(int position);

    /**
     * touch control
     */
    boolean handleTouch(int x, int y);

    /**
     * stop player
     */
    void stop();

    /**
     * set video size
     */
    void setSize(int width, int height);

    /**
     * The key-input counterpart to handleTouch. Both return a boolean result.
     */
    boolean handleKey(int keyCode, int event);

}
