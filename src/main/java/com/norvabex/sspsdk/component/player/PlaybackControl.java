/*
 * Contract between a player and its control layer: playback commands (play, restart, pause,
 * volume, reset, release), one boolean query per playback state, and durations and positions in
 * milliseconds. The control layer drives and observes playback only through these calls.
 */
package com.norvabex.sspsdk.component.player;

import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.event.PlaybackEvents;

/**
 * 播放控制接口：VideoPlayerView实现，控制层(BasePlayerView)通过它控制播放、查询状态。
 */
public interface PlaybackControl {

    /** 上报对象，由setAdReport设置 */
    PlaybackEvents getAdReport();

    AdInfo getAdInfo();

    /** 视频总时长(ms)，由setVideoUrl/setAdInfoWithSize传入 */
    int getTotalDuration();

    /** 可跳过时长(ms)，Integer.MAX_VALUE表示不可跳过 */
    int getSkipDuration();

    /** 启动，重新播放，继续播放 */
    void onControlRequestPlay();

    void restartPlayback();

    void pausePlayback();

    void setVolume(float left, float right);

    /** 重置播放器，保留播放器实例以便重新设置数据源 */
    void resetPlayer();

    boolean isStateIdle();

    boolean isStatePreparing();

    /** 准备就绪 */
    boolean isStatePrepared();

    boolean isStateBuffering();

    boolean isStateBufferingPaused();

    boolean isStatePlaying();

    boolean isStatePaused();

    boolean isStateGuideShown();

    boolean isStateGuidePaused();

    boolean isStateError();

    boolean isStateCompleted();

    boolean isFullscreen();

    /** 视频时长加已展示的引导时长(ms) */
    int getDuration();

    /** 已播放位置(ms) */
    int getCurrentPosition();

    /** 释放播放器 */
    void release();
}
