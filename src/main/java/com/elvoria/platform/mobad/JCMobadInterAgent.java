package com.elvoria.platform.mobad;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.agent.PluginInterAgent;

public class JCMobadInterAgent extends PluginInterAgent<InterstitialVideoAd> {
    /**
     * Set by JCMobadInterAdapter: true on ready, false on close or failure.
     */
    boolean isReady = false;

    JCMobadInterAgent(InterstitialVideoAd agent, String adid, String waterfallId, JCChannel channel) {
        super(agent);
        setAdid(adid);
        setWaterfallId(waterfallId);
        setJCChannel(channel);
    }

    @Override
    public boolean isReady() {
        // Readiness is this agent's own flag, so another request's answer does not change it.
        if (mAgent == null)
            return false;
        else {
            return isReady;
        }
    }

    @Override
    public void show() {
        // Both show variants ignore the activity and do nothing unless the ad is ready.
        if (isReady())
            mAgent.showAd();
    }

    @Override
    public void show(Activity activity) {
        if (isReady())
            mAgent.showAd();
    }
}
