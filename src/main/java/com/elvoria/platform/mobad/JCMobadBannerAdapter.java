package com.elvoria.platform.mobad;

import android.app.Activity;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginBannerAdapter;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.agent.PluginBannerAgent;
import com.elvoria.base.api.callback.ChannelBannerLoadListener;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;

/**
 * Each request builds a new BannerAd and agent. The load listener gets the agent only once the SDK
 * reports the ad ready.
 */
public class JCMobadBannerAdapter extends PluginBannerAdapter {

    private PluginBannerAdapter mPluginBannerAdapter;
    private Activity mActivity;


    JCMobadBannerAdapter(Activity pActivity, PluginSDKAdapter pluginSDKAdapter) {
        init(pluginSDKAdapter);
        mActivity = pActivity;
        mPluginBannerAdapter = this;
    }

    @Override
    public void requestBannerAd(String adid, String waterfallId, String extras, ChannelBannerLoadListener pChannelBannerNotifyAdListener) {


        // An empty adid is reported as failure 10001 only when a listener was passed.
        if (TextUtils.isEmpty(adid) && pChannelBannerNotifyAdListener != null) {
            pChannelBannerNotifyAdListener.sendChannelRequestBannerFailure(mPluginBannerAdapter,
                    "10001", "mobrain banner adid is empty.");
        } else {
            CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner request.");
            // The banner is bound to the SDK main activity, not to the activity passed to the
            // constructor.
            final BannerAd mBannerAd = new BannerAd(SDKContext.getInstance().getELVORIAMainActivity(), adid);
            final PluginBannerAgent mAgent = new JCMobadBannerAgent(mBannerAd, adid, JCChannel.CHANNEL_MOBAD);
            mBannerAd.setAdListener(new IBannerAdListener() {
                @Override
                public void onAdReady() {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner ready.");
                    if (pChannelBannerNotifyAdListener != null)
                        pChannelBannerNotifyAdListener.sendChannelRequestBannerSuccess(mAgent);
                }

                @Override
                public void onAdClose() {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner closed.");
                    // Show, click and close events are dropped while the agent has no event
                    // listener.
                    if (mAgent.mChannelBannerEventListener != null)
                        mAgent.mChannelBannerEventListener.sendChannelClose(mAgent);
                }

                @Override
                public void onAdShow() {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner show.");
                    if (mAgent.mChannelBannerEventListener != null)
                        mAgent.mChannelBannerEventListener.sendChannelShowBannerSuccess(mAgent);
                }

                @Override
                public void onAdFailed(String msg) {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner failed. => s: " + msg);
                }

                @Override
                public void onAdFailed(int code, String msg) {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner failed. => s: " + msg + " => i " + code);

                    // The numeric SDK code is passed on as a string, e.g. 5 becomes "5".
                    if (pChannelBannerNotifyAdListener != null)
                        pChannelBannerNotifyAdListener.sendChannelRequestBannerFailure(mPluginBannerAdapter,
                                code + "", msg);
                }

                @Override
                public void onAdClick() {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner click.");
                    if (mAgent.mChannelBannerEventListener != null)
                        mAgent.mChannelBannerEventListener.sendChannelClick(mAgent);
                }
            });
            // The listener is set before loading, so the ready or failure callback always has a
            // receiver.
            mBannerAd.loadAd();
        }
    }

    @Override
    public boolean isWork() {
        // This reflects the shared init result, not the state of any one banner.
        return JCMobadAdHelper.isWork;
    }

}
