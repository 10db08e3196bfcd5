package com.elvoria.platform.mobad;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.agent.PluginInterAgent;

public class JCMobadInterAgent extends PluginInterAgent<InterstitialVideoAd> {

    JCMobadInterAgent(InterstitialVideoAd pAgent, String adid, String waterfallId, JCChannel channel) {
        super(pAgent);
        setAdid(adid);
        setWaterfallId(waterfallId);
        setJCChannel(channel);
    }

    @Override
    public boolean isReady() {
        // Readiness is the adapter's shared static flag, so it reflects the most recently loaded
        // interstitial, not necessarily this one.
        if (mAgent == null)
            return false;
        else {
            return JCMobadInterAdapter.isReady;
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
