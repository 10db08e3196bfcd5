/*
 * Bridges one reward-video request from the channel SDK to the framework. It is built with the
 * request's adid, waterfall id and load listener, and setAD attaches the SDK ad object. onAdReady
 * then wraps that object in a JCMobadRewardVideoAgent, which becomes the source for all later
 * playback callbacks. setAD has to run before onAdReady, because the agent is built from
 * mRewardVideoAd.
 */
package com.elvoria.platform.mobad;

import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.elvoria.base.api.adapter.PluginRewardVideoAdapter;
import com.elvoria.base.api.callback.ChannelRewardVideoLoadListener;
import com.elvoria.common.utils.CommonLogUtil;

/**
 * 一次激励视频请求的SDK监听：加载成功时创建 agent 报给加载监听，播放事件转给 agent 的事件监听。
 * 奖励先记下（mRewardPending），关闭时由 RewardVideoCallbackTask 依次发出奖励和关闭。
 */
class JCMobadRewardVideoListener implements IRewardVideoAdListener {

    private final String mAdid;
    private final String mWaterfallId;
    private final ChannelRewardVideoLoadListener mLoadListener;
    private final JCMobadRewardVideoAdapter mAdapter;
    private RewardVideoAd mRewardVideoAd;
    private JCMobadRewardVideoAgent mAgent;

    JCMobadRewardVideoListener(String adid, String waterfallId, ChannelRewardVideoLoadListener loadListener, PluginRewardVideoAdapter adapter) {
        mAdid = adid;
        mWaterfallId = waterfallId;
        mLoadListener = loadListener;
        // Cast to the concrete adapter because onReward and onAdClose read and write its reward
        // fields; any other PluginRewardVideoAdapter subtype throws ClassCastException here.
        mAdapter = (JCMobadRewardVideoAdapter) adapter;
    }

    void setAD(RewardVideoAd rewardVideoAd) {
        mRewardVideoAd = rewardVideoAd;
    }

    @Override
    public void onAdReady() {
        CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad reward video ready.");
        // The agent is created only here, and the playback callbacks below dereference mAgent, so
        // they depend on this having run first.
        mAgent = new JCMobadRewardVideoAgent(mRewardVideoAd, mAdid, mWaterfallId, mAdapter.getSDKAdapter().getAdChannel());
        if (mLoadListener != null)
            mLoadListener.sendChannelRequestSuccess(mAgent);
    }

    @Override
    public void onAdFailed(int code, String msg) {
        CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad reward video failed. => s: " + msg + " => i: " + code);
        // The SDK's int code becomes a string by concatenation, for example -1 becomes "-1",
        // before it reaches the load listener.
        if (mLoadListener != null)
            mLoadListener.sendChannelRequestFailure(mAdapter, code + "", msg);
    }

    @Override
    public void onAdShow() {
        if (mAgent.mChannelRewardVideoEventListener != null)
            mAgent.mChannelRewardVideoEventListener.sendChannelShowSuccess(mAgent);
    }

    @Override
    public void onAdClick() {
        if (mAgent.mChannelRewardVideoEventListener != null)
            mAgent.mChannelRewardVideoEventListener.sendChannelClick(mAgent);
    }

    @Override
    public void onVideoPlayComplete() {
        if (mAgent.mChannelRewardVideoEventListener != null)
            mAgent.mChannelRewardVideoEventListener.sendChannelShowEnd(mAgent);
    }

    @Override
    public void onReward() {
        // Both fields live on the adapter, not on this listener, so the pending reward is tied to
        // the agent that earned it; a reward from a later request overwrites both.
        mAdapter.mRewardVideoAgent = mAgent;
        mAdapter.mRewardPending = true;
    }

    @Override
    public void onAdClose() {
        // Agents are compared by identity, so a close from one request cannot deliver a reward
        // recorded for another. Example: if request A is rewarded and then request B closes,
        // mRewardVideoAgent still holds A's agent, so B takes the else branch and only reports a
        // close.
        if (mAdapter.mRewardPending && mAdapter.mRewardVideoAgent == mAgent) {
            // Posting to the main looper runs the reward and close after this callback returns, on
            // the main thread, whichever thread the SDK called from.
            new Handler(Looper.getMainLooper()).post(new RewardVideoCallbackTask(mAdapter));
        } else if (mAgent.mChannelRewardVideoEventListener != null) {
            // No pending reward for this agent, so only the close is sent, with true as the second
            // argument.
            mAgent.mChannelRewardVideoEventListener.sendChannelClosed(mAgent, true);
        }
    }
}
