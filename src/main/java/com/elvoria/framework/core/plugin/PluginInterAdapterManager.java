/*
 * Produces and shows interstitials for one area through the single-slot queue in ADQueueManager.
 * produce picks the top-priority BaseAd and request walks its next() chain until a channel loads
 * an agent, which is offered to the queue. show polls that agent and attaches this manager as its
 * event listener, so show events go to mShowListener while load results go to mListener. After a
 * show failure produce runs again; a close goes to SdkBehaviorSubject instead.
 */
package com.elvoria.framework.core.plugin;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginInterAdapter;
import com.elvoria.base.api.agent.PluginInterAgent;
import com.elvoria.base.api.callback.ChannelInterEventListener;
import com.elvoria.base.api.callback.ChannelInterLoadAdListener;
import com.elvoria.common.framework.SdkBehaviorSubject;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.bean.BaseAd;
import com.elvoria.framework.control.ADConfig;
import com.elvoria.framework.core.ADQueueManager;
import com.elvoria.gameadapter.listener.JCInterstitialListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个插屏广告域的生产者：按优先级请求瀑布流，失败时依次尝试下一级，加载到的 agent 放进该广告域的队列；
 * show 从队列取出展示；展示失败后再加载下一个，关闭后由 WaterfallObserver 补上。
 */
public class PluginInterAdapterManager implements ChannelInterLoadAdListener, ChannelInterEventListener {
    private static final String TAG = "JCExtLog";

    // 保存各广告平台的Adapter，key为广告平台
    public static final Map<JCChannel, PluginInterAdapter> interAdapterMap = new ConcurrentHashMap<>();

    private final String mAreaId;
    // 请求结果报给最后设置的监听
    private JCInterstitialListener mListener;
    // 展示事件报给调用 show 的那个监听
    private JCInterstitialListener mShowListener;
    // 正在请求的那一级，空闲时为 null
    private BaseAd mLoadingAd;

    public PluginInterAdapterManager(String areaId) {
        mAreaId = areaId;
    }

    public void setInterListener(JCInterstitialListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        // Peeks without removing, so checking readiness does not use up the queued ad.
        PluginInterAgent<?> agent = ADQueueManager.getInterQueue(mAreaId).peek();
        return agent != null && agent.isReady();
    }

    /**
     * 队列里已有广告或正在请求时什么也不做。
     */
    public synchronized void produce() {
        // ADProducerManager may call this repeatedly, e.g. after each SDK init success; a filled
        // queue or a running request makes those calls no-ops.
        if (mLoadingAd != null || !ADQueueManager.getInterQueue(mAreaId).isEmpty()) {
            return;
        }
        ADConfig adConfig = ADContext.getInstance().getAdConfig();
        BaseAd interAd = adConfig == null ? null : adConfig.getADByAreaIdWithPriority(mAreaId, ADConfig.TYPE_INTER);
        if (interAd == null) {
            CommonLogUtil.e(TAG, "请求InterAd被拦截 AreaId【" + mAreaId + "】: 请检查后台是否已配置第三方广告平台参数和优先级");
            if (mListener != null) {
                mListener.onRequestInterFailure("10001", "请检查后台是否已配置第三方广告平台参数和优先级");
            }
            return;
        }
        request(interAd);
    }

    private synchronized void request(BaseAd interAd) {
        // Stored before the adapter check so the failure path can find the next level.
        mLoadingAd = interAd;
        PluginInterAdapter adapter = interAdapterMap.get(interAd.getJcChannel());
        if (adapter == null || !adapter.isWork()) {
            // A missing or not-working adapter counts as a load failure, so the chain moves on
            // without a network request; the recursion stays on one thread as the lock is
            // reentrant.
            sendChannelRequestFailure(adapter, "10001", adapter == null ? "未加载到第三方插屏适配器" : "广告平台SDK未初始化");
            return;
        }
        CommonLogUtil.i(TAG, "开始请求InterAd AreaId【" + mAreaId + "】Adid【" + interAd.getAdid() + "】");
        adapter.requestInterAd(interAd.getAdid(), interAd.getWaterfallId(), interAd.getExtInfo(), this);
    }

    @Override
    public synchronized void sendChannelRequestSuccess(PluginInterAgent agent) {
        CommonLogUtil.i(TAG, "请求InterAd成功 AreaId【" + mAreaId + "】Adid【" + agent.getAdid() + "】");
        // Cleared first so produce is allowed again once the queue empties.
        mLoadingAd = null;
        // offer does not block; if the single slot is already filled it returns false and this
        // agent is not queued.
        ADQueueManager.getInterQueue(mAreaId).offer(agent);
        if (mListener != null) {
            mListener.onRequestInterSuccess();
        }
    }

    @Override
    public synchronized void sendChannelRequestFailure(PluginInterAdapter adapter, String code, String msg) {
        CommonLogUtil.e(TAG, "请求InterAd失败 AreaId【" + mAreaId + "】【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
        // Example: levels A then B; A fails, next() gives B and B is requested; B fails, next() is
        // null and the game listener gets B's code and msg.
        BaseAd next = mLoadingAd == null ? null : mLoadingAd.next();
        if (next != null) {
            request(next);
            return;
        }
        // 到最后一级了
        mLoadingAd = null;
        if (mListener != null) {
            mListener.onRequestInterFailure(code, msg);
        }
    }

    public void show(Activity activity, JCInterstitialListener listener) {
        mShowListener = listener;
        // poll removes the agent, so an unready one is discarded here and the queue is empty for
        // the produce call below.
        PluginInterAgent<?> agent = ADQueueManager.getInterQueue(mAreaId).poll();
        if (agent == null || !agent.isReady()) {
            if (listener != null) {
                listener.onShowInterFailure("20001", "ELVORIA inter ad is not ready");
            }
            produce();
            return;
        }
        // Set before show so this agent's events reach this manager.
        agent.mChannelInterEventListener = this;
        agent.show(activity);
    }

    @Override
    public void sendChannelShowSuccess(PluginInterAgent agent) {
        CommonLogUtil.i(TAG, "展示InterAd成功 Adid【" + agent.getAdid() + "】");
        if (mShowListener != null) {
            mShowListener.onShowInterSuccess();
        }
        // Tells SdkBehaviorSubject about the show as well as the game.
        SdkBehaviorSubject.getInstance().showInterSuccess();
    }

    @Override
    public void sendChannelShowFailure(PluginInterAgent agent, String code, String msg) {
        CommonLogUtil.e(TAG, "展示InterAd失败【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
        if (mShowListener != null) {
            mShowListener.onShowInterFailure(code, msg);
        }
        // The shown agent left the queue in show, so this starts a fresh load unless one is
        // already running.
        produce();
    }

    @Override
    public void sendChannelShowInterVideoSuccess(PluginInterAgent agent) {
        if (mShowListener != null) {
            mShowListener.onShowInterVideoSuccess();
        }
    }

    @Override
    public void sendChannelShowInterEnd(PluginInterAgent agent) {
        CommonLogUtil.i(TAG, "InterAd视频播放完成 Adid【" + agent.getAdid() + "】");
    }

    @Override
    public void sendChannelClick(PluginInterAgent agent) {
        if (mShowListener != null) {
            mShowListener.onClickInter();
        }
    }

    @Override
    public void sendChannelClosed(PluginInterAgent agent, boolean isActive) {
        CommonLogUtil.i(TAG, "关闭InterAd Adid【" + agent.getAdid() + "】");
        if (mShowListener != null) {
            mShowListener.onClosedInter(isActive);
        }
        // WaterfallObserver 收到关闭后再加载下一个
        SdkBehaviorSubject.getInstance().closeInter();
    }
}
