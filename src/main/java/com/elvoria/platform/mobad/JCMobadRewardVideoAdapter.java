/*
 * Requests rewarded videos. An empty adid fails at once; otherwise a JCMobadRewardVideoListener is
 * created, given the new RewardVideoAd, and the ad is loaded with a fetch timeout. The load
 * listener and this adapter are handed to that SDK listener rather than kept here.
 */
package com.elvoria.platform.mobad;

import android.app.Activity;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.elvoria.base.api.adapter.PluginRewardVideoAdapter;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.agent.PluginRewardVideoAgent;
import com.elvoria.base.api.callback.ChannelRewardVideoLoadListener;
import com.elvoria.common.framework.SDKContext;

public class JCMobadRewardVideoAdapter extends PluginRewardVideoAdapter {


    private final PluginRewardVideoAdapter mPluginRewardVideoAdapter;
    // Used by RewardVideoCallbackTask to deliver the reward and close events
    PluginRewardVideoAgent mRewardVideoAgent;
    /**
     * Cleared by RewardVideoCallbackTask once it has sent the reward and close events.
     */
    boolean mRewardPending;

    JCMobadRewardVideoAdapter(Activity activity, PluginSDKAdapter pluginSDKAdapter) {
        init(pluginSDKAdapter);
        mPluginRewardVideoAdapter = this;
    }

    @Override
    public void requestVideo(String adid, String waterfallId, String extras, ChannelRewardVideoLoadListener loadListener) {


        // An empty adid with a listener fails with code 20041, and no ad is built.
        if (TextUtils.isEmpty(adid) && loadListener != null) {
            loadListener.sendChannelRequestFailure(mPluginRewardVideoAdapter, "20041", "MobAd adid is empty");
        } else {
            // JCMobadRewardVideoListener is the SDK listener and receives the ad through setAD
            // before loadAd is called.
            final JCMobadRewardVideoListener listener = new JCMobadRewardVideoListener(adid, waterfallId, loadListener, mPluginRewardVideoAdapter);
            // Built with SDKContext's context rather than the activity passed to the constructor.
            RewardVideoAd videoAd = new RewardVideoAd(SDKContext.getInstance().getContext(), adid, listener);
            listener.setAD(videoAd);

            // Each load uses a fetch timeout of 10000.
            RewardVideoAdParams videoParams = new RewardVideoAdParams.Builder()
                    .setFetchTimeout(10000L)
                    .build();

            videoAd.loadAd(videoParams);
        }
    }

    @Override
    public boolean isWork() {
        return JCMobadAdHelper.isWork;
    }


}
