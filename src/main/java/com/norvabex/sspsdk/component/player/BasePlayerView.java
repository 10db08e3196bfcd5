/*
 * Abstract FrameLayout base for player overlays: it holds the PlaybackControl that subclasses
 * drive and declares the state, size, position and release callbacks plus the isPlayAllowed gate
 * each subclass must supply.
 */
package com.norvabex.sspsdk.component.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 播放器UI基类
 */
public abstract class BasePlayerView extends FrameLayout {

    /**
     * Null until setController; subclasses use it directly.
     */
    protected PlaybackControl controller;
    private Context context;

    public BasePlayerView(Context context) {
        super(context);
        this.context = context;
    }

    public void setController(PlaybackControl controller) {
        this.controller = controller;
    }

    protected abstract void onStateChanged(int newState);

    protected abstract void onVideoSizeChanged(int width, int height);

    protected abstract void onPositionChanged(int percent, int position, int duration, int skipCountdown);

    protected abstract void onPlayerReleased();

    protected abstract void resetControls();

    public abstract boolean isPlayAllowed();
}
