/*
 * Callbacks through which a player passes its state codes, its played position in milliseconds and
 * its clicks to the code showing the ad.
 */
package com.norvabex.sspsdk.ssp.event;

import com.norvabex.sspsdk.ssp.banner.ClickData;

/**
 * 播放上报：播放器的状态、进度和点击，交给广告的展示方处理(TrueViewLayout、RollAd)。
 */
public interface PlaybackEvents {

    /** 播放器状态码，见VideoPlayerView的STATE_*，RollAdVideoView另有11(跳过) */
    void reportState(int state);

    /** 已播放位置(ms) */
    void reportProgress(int playedMs);

    void reportClick(ClickData clickData);
}
