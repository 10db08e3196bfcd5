/*
 * Loads interstitial video ads and also acts as the SDK's listener for them. Each request stores
 * the load listener and a new JCMobadInterAgent, then starts the load. The SDK callbacks below
 * update that agent's ready flag and forward results to the stored load listener or to the agent's
 * event listener.
 */
package com.elvoria.platform.mobad;

import android.app.Activity;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.elvoria.base.api.adapter.PluginInterAdapter;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.callback.ChannelInterLoadAdListener;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;

public class JCMobadInterAdapter extends PluginInterAdapter implements IInterstitialVideoAdListener {

    private PluginInterAdapter mPluginInterAdapter;
    private Activity mActivity;
    /**
     * Holds only the most recent request's agent; every callback below acts on this one.
     */
    private JCMobadInterAgent mAgent;
    private ChannelInterLoadAdListener mLoadListener;

    JCMobadInterAdapter(Activity activity, PluginSDKAdapter adapter) {
        init(adapter);
        mActivity = activity;
        mPluginInterAdapter = this;
    }

    @Override
    public void requestInterAd(String adid, String waterfallId, String extras, ChannelInterLoadAdListener loadListener) {
        // An empty adid with a listener fails at once with code 4001, and nothing is stored.
        if (TextUtils.isEmpty(adid) && loadListener != null) {
            loadListener.sendChannelRequestFailure(mPluginInterAdapter, "4001", "inter adid is null");
        } else {
            // Stored before loading so that onAdReady and the two-argument onAdFailed can reach
            // it.
            mLoadListener = loadListener;
            // Bound to the task's top activity, with this adapter as the listener.
            InterstitialVideoAd interAd = new InterstitialVideoAd(SDKContext.getInstance().getTaskTopActivity(), adid, this);
            // The channel comes from the init adapter passed to init in the constructor.
            mAgent = new JCMobadInterAgent(interAd, adid, waterfallId, getSDKAdapter().getAdChannel());
            interAd.loadAd();
        }
    }

    @Override
    public boolean isWork() {
        return JCMobadAdHelper.isWork;
    }

    @Override
    public void onVideoPlayComplete() {
        // Completion is only logged; no event is forwarded.
        CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad inter on complete.");
    }

    @Override
    public void onAdReady() {
        CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad inter on ready.");
        // Set before notifying, so a listener that checks isReady right away sees true.
        mAgent.isReady = true;
        if (mLoadListener != null)
            mLoadListener.sendChannelRequestSuccess(mAgent);
    }

    @Override
    public void onAdClose() {
        CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad inter on close.");
        // Cleared on close, so the agent's show methods will not play the same ad again.
        mAgent.isReady = false;
        if (mAgent.mChannelInterEventListener != null)
            mAgent.mChannelInterEventListener.sendChannelClosed(mAgent, true);
    }

    @Override
    public void onAdShow() {
        CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad inter on show.");
        if (mAgent.mChannelInterEventListener != null)
            mAgent.mChannelInterEventListener.sendChannelShowSuccess(mAgent);
    }

    @Override
    public void onAdFailed(String msg) {
        CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad inter request fail. => s: " + msg);
        // Unlike the two-argument form, this failure reaches no listener.
        mAgent.isReady = false;
    }

    @Override
    public void onAdFailed(int code, String msg) {
        CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad inter request fail. => s: " + msg + " => i: " + code);
        mAgent.isReady = false;
        if (mLoadListener != null)
            mLoadListener.sendChannelRequestFailure(mPluginInterAdapter, code + "", msg);
    }

    @Override
    public void onAdClick() {
        CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad inter on click.");
        if (mAgent.mChannelInterEventListener != null)
            mAgent.mChannelInterEventListener.sendChannelClick(mAgent);
    }
}
