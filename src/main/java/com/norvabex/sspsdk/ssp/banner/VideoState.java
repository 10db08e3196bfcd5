/*
 * Mutable playback record for one video ad. BannerAd, VideoBannerView, the player controller and
 * AdCache hold the same instance. Progress only rises until reset(). setPosition() also fills the
 * ad's duration.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.graphics.Bitmap;

import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.ssp.ad.AdInfo;

/**
 * 记录视频的状态，包括：播放状态、进度、播放位置、截帧等。
 */
public class VideoState {
    private final AdInfo ad;
    private int state;
    private int progress;
    private Bitmap frame;
    /**
     * BannerAd.setupVideo() replaces this default with the ad's auto-play flag.
     */
    private boolean visible = true;                         // 对象创建时默认可见
    private IQyBanner.IAdInteractionListener listener;

    private long position;

    /**
     * 构建对象。
     * @param ad ad data
     */
    public VideoState(AdInfo ad) {
        this.ad = ad;
    }

    public AdInfo getAd() {
        return ad;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public boolean isCompleted() {
        // 10 is the code VideoBannerView writes in onComplete().
        return state == 10;
    }

    public Bitmap getFrame() {
        return frame;
    }

    public boolean isVisible() {
        return visible;
    }

    public IQyBanner.IAdInteractionListener getListener() {
        return listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPosition(long position) {
        this.position = position;
        // The position is also written to the ad as its duration when it has none, truncated to int.
        this.ad.setDurationIfAbsent((int) position);
    }

    public void updateProgress(int progress, String from) {
        // Lower values are dropped: after 40, an update to 30 leaves 40 until reset() sets it back
        // to 0.
        if (progress > this.progress) {
            this.progress = progress;
        }
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    public void setListener(IQyBanner.IAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void reset() {
        // The frame, visibility and listener are left as they were.
        this.state = 0;
        this.progress = 0;
        this.position = 0;
    }
}
