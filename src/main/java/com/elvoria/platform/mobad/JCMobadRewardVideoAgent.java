/*
 * Wraps one RewardVideoAd for the framework. Readiness comes from the SDK ad itself, and both show
 * methods play it only when it is ready, logging either way.
 */
package com.elvoria.platform.mobad;

import android.app.Activity;
import android.util.Log;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.agent.PluginRewardVideoAgent;

public class JCMobadRewardVideoAgent extends PluginRewardVideoAgent<RewardVideoAd> {
    JCMobadRewardVideoAgent(RewardVideoAd agent, String adid, String waterfallId, JCChannel channel) {
        super(agent);
        setAdid(adid);
        setWaterfallId(waterfallId);
        setJCChannel(channel);
    }

    @Override
    public boolean isReady() {
        // No ad object means not ready; otherwise the SDK decides.
        if (mAgent != null)
            return mAgent.isReady();
        else {
            return false;
        }
    }

    @Override
    public void show() {
        // Checking readiness first keeps showAd from being called on an ad that has not loaded.
        if (isReady()) {
            Log.i("JCMobadRewardVideo", "reward video show()");
            mAgent.showAd();
        } else {
            Log.i("JCMobadRewardVideo", "reward video not ready.");
        }
    }

    @Override
    public void show(Activity activity) {
        // The activity argument is not used; this behaves as show() does.
        if (isReady()) {
            Log.i("JCMobadRewardVideo", "reward video show(Activity)");
            mAgent.showAd();
        } else {
            Log.i("JCMobadRewardVideo", "reward video not ready2.");
        }
    }
}
