/*
 * Produces and plays rewarded videos for one area, with the same flow as the interstitial
 * producer: produce starts from the top-priority BaseAd, request walks the next() chain, a loaded
 * agent goes into the area's single-slot video queue, and show polls it and routes playback events
 * to the listener passed to show. Load results go to the listener set by setRewardVideoListener. A
 * playback failure triggers produce again; a close is forwarded to SdkBehaviorSubject.
 */
package com.elvoria.framework.core.plugin;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginRewardVideoAdapter;
import com.elvoria.base.api.agent.PluginRewardVideoAgent;
import com.elvoria.base.api.callback.ChannelRewardVideoEventListener;
import com.elvoria.base.api.callback.ChannelRewardVideoLoadListener;
import com.elvoria.common.framework.SdkBehaviorSubject;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.bean.BaseAd;
import com.elvoria.framework.control.ADConfig;
import com.elvoria.framework.core.ADQueueManager;
import com.elvoria.gameadapter.listener.JCRewardVideoListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个激励视频广告域的生产者：按优先级请求瀑布流，失败时依次尝试下一级，加载到的 agent 放进该广告域的队列；
 * show 从队列取出播放；播放失败后再加载下一个，关闭后由 WaterfallObserver 补上。
 */
public class PluginRewardVideoAdapterManager implements ChannelRewardVideoLoadListener, ChannelRewardVideoEventListener {
    private static final String TAG = "JCExtLog";

    // 保存各广告平台的Adapter，key为广告平台
    public static final Map<JCChannel, PluginRewardVideoAdapter> videoAdapterMap = new ConcurrentHashMap<>();

    private final String mAreaId;
    // 请求结果报给最后设置的监听
    private JCRewardVideoListener mListener;
    // 播放事件报给调用 show 的那个监听
    private JCRewardVideoListener mShowListener;
    // 正在请求的那一级，空闲时为 null
    private BaseAd mLoadingAd;

    public PluginRewardVideoAdapterManager(String areaId) {
        mAreaId = areaId;
    }

    public void setRewardVideoListener(JCRewardVideoListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        // A queued agent counts only if its own isReady also returns true; peek leaves it in the
        // queue.
        PluginRewardVideoAgent<?> agent = ADQueueManager.getVideoQueue(mAreaId).peek();
        return agent != null && agent.isReady();
    }

    /**
     * 队列里已有广告或正在请求时什么也不做。
     */
    public synchronized void produce() {
        // No-op while a request is in flight or the slot is filled, so repeated calls from
        // startAllProducer or show do not start duplicate loads.
        if (mLoadingAd != null || !ADQueueManager.getVideoQueue(mAreaId).isEmpty()) {
            return;
        }
        ADConfig adConfig = ADContext.getInstance().getAdConfig();
        // A null config or no configured level ends here with code 10001 and no request.
        BaseAd videoAd = adConfig == null ? null : adConfig.getADByAreaIdWithPriority(mAreaId, ADConfig.TYPE_REWARD_VIDEO);
        if (videoAd == null) {
            CommonLogUtil.e(TAG, "请求RewardVideo被拦截 AreaId【" + mAreaId + "】: 请检查后台是否已配置第三方广告平台参数和优先级");
            if (mListener != null) {
                mListener.onRequestVideoFailure("10001", "请检查后台是否已配置第三方广告平台参数和优先级");
            }
            return;
        }
        request(videoAd);
    }

    private synchronized void request(BaseAd videoAd) {
        // Recorded before the adapter lookup because the failure callback reads it to pick the
        // next level.
        mLoadingAd = videoAd;
        PluginRewardVideoAdapter adapter = videoAdapterMap.get(videoAd.getJcChannel());
        if (adapter == null || !adapter.isWork()) {
            // A missing adapter or an SDK that is not working is handled like a channel failure,
            // moving straight to the next level on this thread.
            sendChannelRequestFailure(adapter, "10001", adapter == null ? "未加载到第三方激励视频适配器" : "广告平台SDK未初始化");
            return;
        }
        CommonLogUtil.i(TAG, "开始请求RewardVideo AreaId【" + mAreaId + "】Adid【" + videoAd.getAdid() + "】");
        adapter.requestVideo(videoAd.getAdid(), videoAd.getWaterfallId(), videoAd.getExtInfo(), this);
    }

    @Override
    public synchronized void sendChannelRequestSuccess(PluginRewardVideoAgent agent) {
        CommonLogUtil.i(TAG, "请求RewardVideo成功 AreaId【" + mAreaId + "】Adid【" + agent.getAdid() + "】");
        // Cleared before offering so the guard in produce opens again once show takes the agent.
        mLoadingAd = null;
        ADQueueManager.getVideoQueue(mAreaId).offer(agent);
        if (mListener != null) {
            mListener.onRequestVideoSuccess();
        }
    }

    @Override
    public synchronized void sendChannelRequestFailure(PluginRewardVideoAdapter adapter, String code, String msg) {
        CommonLogUtil.e(TAG, "请求RewardVideo失败 AreaId【" + mAreaId + "】【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
        // Only a null next() ends the chain; e.g. with levels A, B, C a failure at B requests C,
        // and a failure at C reports C's code and msg.
        BaseAd next = mLoadingAd == null ? null : mLoadingAd.next();
        if (next != null) {
            request(next);
            return;
        }
        // 到最后一级了
        mLoadingAd = null;
        if (mListener != null) {
            mListener.onRequestVideoFailure(code, msg);
        }
    }

    public void show(Activity activity, JCRewardVideoListener listener) {
        // Stored even when nothing can be shown, so later playback events go to the listener of
        // the most recent show call.
        mShowListener = listener;
        // The agent is removed whether or not it is ready; an unready one is dropped and produce
        // refills the now empty slot.
        PluginRewardVideoAgent<?> agent = ADQueueManager.getVideoQueue(mAreaId).poll();
        if (agent == null || !agent.isReady()) {
            if (listener != null) {
                listener.onShowVideoFailure("20001", "ELVORIA reward video is not ready");
            }
            produce();
            return;
        }
        // Must precede show so the agent's callbacks, including the reward result, arrive here.
        agent.mChannelRewardVideoEventListener = this;
        agent.show(activity);
    }

    @Override
    public void sendChannelShowSuccess(PluginRewardVideoAgent agent) {
        CommonLogUtil.i(TAG, "展示RewardVideo成功 Adid【" + agent.getAdid() + "】");
        if (mShowListener != null) {
            mShowListener.onShowVideoSuccess();
        }
        SdkBehaviorSubject.getInstance().showRewardVideoSuccess();
    }

    @Override
    public void sendChannelShowFailure(PluginRewardVideoAgent agent, String code, String msg) {
        CommonLogUtil.e(TAG, "展示RewardVideo失败【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
        if (mShowListener != null) {
            mShowListener.onShowVideoFailure(code, msg);
        }
        // The failed agent was already polled, so the queue is empty and a new load starts unless
        // one is running.
        produce();
    }

    @Override
    public void sendChannelShowEnd(PluginRewardVideoAgent agent) {
        if (mShowListener != null) {
            mShowListener.onShowVideoEnd();
        }
    }

    @Override
    public void sendChannelClick(PluginRewardVideoAgent agent) {
        if (mShowListener != null) {
            mShowListener.onVideoClick();
        }
    }

    @Override
    public void sendChannelRewarded(PluginRewardVideoAgent agent, boolean isRewarded) {
        if (mShowListener != null) {
            // isRewarded is passed through as the channel reports it.
            mShowListener.onRewarded(isRewarded);
        }
    }

    @Override
    public void sendChannelClosed(PluginRewardVideoAgent agent, boolean isActive) {
        CommonLogUtil.i(TAG, "关闭RewardVideo Adid【" + agent.getAdid() + "】");
        if (mShowListener != null) {
            mShowListener.onVideoClosed();
        }
        // WaterfallObserver 收到关闭后再加载下一个
        SdkBehaviorSubject.getInstance().closeRewardVideo();
    }
}
