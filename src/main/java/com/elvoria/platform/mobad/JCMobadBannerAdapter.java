/*
 * Loads banner ads from the channel SDK. requestBannerAd rejects an empty adid; otherwise it
 * builds a BannerAd, wraps it in a JCMobadBannerAgent and starts a load. An anonymous listener
 * turns the SDK's ready and failure callbacks into load results on the caller's listener, and its
 * show, click and close callbacks into events on the agent's event listener.
 */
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

public class JCMobadBannerAdapter extends PluginBannerAdapter {

    private PluginBannerAdapter mPluginBannerAdapter;
    private Activity mActivity;


    JCMobadBannerAdapter(Activity activity, PluginSDKAdapter pluginSDKAdapter) {
        init(pluginSDKAdapter);
        mActivity = activity;
        // Kept so the anonymous SDK listener can name this adapter in its failure reports.
        mPluginBannerAdapter = this;
    }

    @Override
    public void requestBannerAd(String adid, String waterfallId, String extras, ChannelBannerLoadListener loadListener) {


        // An empty adid with a listener present fails at once with code 10001, before any SDK
        // object is made.
        if (TextUtils.isEmpty(adid) && loadListener != null) {
            loadListener.sendChannelRequestBannerFailure(mPluginBannerAdapter,
                    "10001", "mobrain banner adid is empty.");
        } else {
            CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner request.");
            // The ad is bound to the framework's main activity, not the activity given to the
            // constructor.
            final BannerAd bannerAd = new BannerAd(SDKContext.getInstance().getELVORIAMainActivity(), adid);
            final PluginBannerAgent agent = new JCMobadBannerAgent(bannerAd, adid, JCChannel.CHANNEL_MOBAD);
            bannerAd.setAdListener(new IBannerAdListener() {
                @Override
                public void onAdReady() {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner ready.");
                    // Only the load listener hears about readiness; the agent passed here is what
                    // callers later show.
                    if (loadListener != null)
                        loadListener.sendChannelRequestBannerSuccess(agent);
                }

                @Override
                public void onAdClose() {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner closed.");
                    // The agent's inherited event listener may still be null; in that case the
                    // event is dropped after logging.
                    if (agent.mChannelBannerEventListener != null)
                        agent.mChannelBannerEventListener.sendChannelClose(agent);
                }

                @Override
                public void onAdShow() {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner show.");
                    if (agent.mChannelBannerEventListener != null)
                        agent.mChannelBannerEventListener.sendChannelShowBannerSuccess(agent);
                }

                // The single-argument failure is only logged; the load listener hears of failures
                // only through the code-and-message form below.
                @Override
                public void onAdFailed(String msg) {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner failed. => s: " + msg);
                }

                @Override
                public void onAdFailed(int code, String msg) {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner failed. => s: " + msg + " => i " + code);

                    // The int code is sent as text, e.g. 3 becomes "3".
                    if (loadListener != null)
                        loadListener.sendChannelRequestBannerFailure(mPluginBannerAdapter,
                                code + "", msg);
                }

                @Override
                public void onAdClick() {
                    CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad ad banner click.");
                    if (agent.mChannelBannerEventListener != null)
                        agent.mChannelBannerEventListener.sendChannelClick(agent);
                }
            });
            // Loading is asynchronous; results arrive only through the listener set above.
            bannerAd.loadAd();
        }
    }

    @Override
    public boolean isWork() {
        return JCMobadAdHelper.isWork;
    }

}
