/*
 * Loads and shows the banner of one area. loadBanner takes the highest-priority BaseAd from the
 * config, and request walks its next() chain: a missing or not-working adapter, or a channel
 * failure callback, moves to the next level, and only the last level's failure reaches the game
 * listener. A successful load replaces the held agent, and showBanner, visible, gone and release
 * act on that agent.
 */
package com.elvoria.framework.core.plugin;

import android.app.Activity;
import android.view.View;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginBannerAdapter;
import com.elvoria.base.api.agent.PluginBannerAgent;
import com.elvoria.base.api.callback.ChannelBannerEventListener;
import com.elvoria.base.api.callback.ChannelBannerLoadListener;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.bean.BaseAd;
import com.elvoria.framework.control.ADConfig;
import com.elvoria.gameadapter.listener.JCBannerListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个Banner广告域：按优先级请求瀑布流，失败时依次尝试下一级；加载到的 agent 按广告域 info
 * （width、height、location、topmargin）展示。
 */
public class PluginBannerAdapterManager implements ChannelBannerLoadListener, ChannelBannerEventListener {
    private static final String TAG = "JCExtLog";

    // 保存各广告平台的Adapter，key为广告平台
    public static final Map<JCChannel, PluginBannerAdapter> bannerAdapterMap = new ConcurrentHashMap<>();

    private final String mAreaId;
    private JCBannerListener mListener;
    // 正在请求的那一级，空闲时为 null
    private BaseAd mLoadingAd;
    /**
     * The level that produced mAgent; its extInfo is passed to show.
     */
    private BaseAd mLoadedAd;
    private PluginBannerAgent<?> mAgent;

    public PluginBannerAdapterManager(String areaId) {
        mAreaId = areaId;
    }

    public void setBannerListener(JCBannerListener listener) {
        mListener = listener;
    }

    public synchronized void loadBanner() {
        // A load already in progress is not restarted; it reports its own result.
        if (mLoadingAd != null) {
            return;
        }
        ADConfig adConfig = ADContext.getInstance().getAdConfig();
        BaseAd bannerAd = adConfig == null ? null : adConfig.getADByAreaIdWithPriority(mAreaId, ADConfig.TYPE_BANNER);
        if (bannerAd == null) {
            CommonLogUtil.e(TAG, "请求Banner被拦截 AreaId【" + mAreaId + "】: 请检查后台是否已配置第三方广告平台参数和优先级");
            if (mListener != null) {
                mListener.onRequestBannerFailure("10001", "请检查后台是否已配置第三方广告平台参数和优先级");
            }
            return;
        }
        request(bannerAd);
    }

    private synchronized void request(BaseAd bannerAd) {
        // Set before the adapter check, because a failure reported below reads mLoadingAd to find
        // the next level.
        mLoadingAd = bannerAd;
        PluginBannerAdapter adapter = bannerAdapterMap.get(bannerAd.getJcChannel());
        if (adapter == null || !adapter.isWork()) {
            // Reports through the normal failure callback; synchronized is reentrant, so e.g. with
            // levels A (no adapter) and B, request(A) fails straight into request(B) on the same
            // thread.
            sendChannelRequestBannerFailure(adapter, "10001", adapter == null ? "未加载到第三方Banner适配器" : "广告平台SDK未初始化");
            return;
        }
        CommonLogUtil.i(TAG, "开始请求Banner AreaId【" + mAreaId + "】Adid【" + bannerAd.getAdid() + "】");
        adapter.requestBannerAd(bannerAd.getAdid(), bannerAd.getWaterfallId(), bannerAd.getExtInfo(), this);
    }

    @Override
    public synchronized void sendChannelRequestBannerSuccess(PluginBannerAgent agent) {
        CommonLogUtil.i(TAG, "请求Banner成功 AreaId【" + mAreaId + "】Adid【" + agent.getAdid() + "】");
        // 新的Banner替换旧的
        if (mAgent != null) {
            // The previous agent is destroyed before the new one takes its place, so only one
            // banner agent is held.
            mAgent.destroy();
        }
        mAgent = agent;
        mLoadedAd = mLoadingAd;
        mLoadingAd = null;
        if (mListener != null) {
            mListener.onRequestBannerSuccess();
        }
    }

    @Override
    public synchronized void sendChannelRequestBannerFailure(PluginBannerAdapter adapter, String code, String msg) {
        CommonLogUtil.e(TAG, "请求Banner失败 AreaId【" + mAreaId + "】【ErrCode: " + code + "=>ErrMsg: " + msg + "】");
        // A failure arriving with nothing loading (mLoadingAd null) goes straight to the listener.
        BaseAd next = mLoadingAd == null ? null : mLoadingAd.next();
        if (next != null) {
            request(next);
            return;
        }
        // 到最后一级了
        mLoadingAd = null;
        if (mListener != null) {
            mListener.onRequestBannerFailure(code, msg);
        }
    }

    public void showBanner(Activity activity) {
        // Also fails when nothing has loaded or the activity is null; no new load is started here.
        if (mAgent == null || !mAgent.isReady() || activity == null) {
            if (mListener != null) {
                mListener.onShowBannerFailure("20001", "ELVORIA banner is not ready");
            }
            return;
        }
        // Attached just before show so the agent's show, click and close events come back to this
        // manager.
        mAgent.mChannelBannerEventListener = this;
        mAgent.show(activity, mLoadedAd.getExtInfo());
    }

    public View getBannerView() {
        return mAgent == null ? null : mAgent.getBannerView();
    }

    public void visible() {
        if (mAgent != null) {
            mAgent.visible();
        }
    }

    public void gone() {
        if (mAgent != null) {
            mAgent.gone();
        }
    }

    public void release() {
        // Dropped after destroying, so later show calls report not ready until loadBanner succeeds
        // again.
        if (mAgent != null) {
            mAgent.destroy();
            mAgent = null;
        }
    }

    @Override
    public void sendChannelShowBannerSuccess(PluginBannerAgent agent) {
        CommonLogUtil.i(TAG, "展示Banner成功 Adid【" + agent.getAdid() + "】");
        if (mListener != null) {
            mListener.onShowBannerSuccess();
        }
    }

    @Override
    public void sendChannelClick(PluginBannerAgent agent) {
        if (mListener != null) {
            mListener.onClickBanner(agent.getAdid());
        }
    }

    @Override
    public void sendChannelClose(PluginBannerAgent agent) {
        CommonLogUtil.i(TAG, "关闭Banner Adid【" + agent.getAdid() + "】");
    }
}
