/*
 * Sets up the channel: initSDK builds one init adapter and the four ad-format adapters around it,
 * then registers them all with the framework through ADBuilder. The static flags here are shared
 * by every adapter.
 */
package com.elvoria.platform.mobad;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.framework.ADBuilder;

public class JCMobadAdHelper {
    static final String LOGGER = "JCMobadAdHelper";
    /**
     * 是否测试模式
     */
    public static boolean isDebug = true;
    /**
     * Written only by JCMobadInitAdapter's init outcome callbacks and read by each adapter's
     * isWork().
     */
    public static boolean isWork = false;

    public static void initSDK(Activity activity) {

        // Forced off before init runs, so the InitParams later built in JCMobadInitAdapter get
        // setDebug(false) whatever this field started as.
        isDebug = false;

        JCMobadInitAdapter initAdapter = new JCMobadInitAdapter();
        JCMobadInterAdapter interAdapter = new JCMobadInterAdapter(activity, initAdapter);
        JCMobadRewardVideoAdapter rewardVideoAdapter = new JCMobadRewardVideoAdapter(activity, initAdapter);
        JCMobadBannerAdapter bannerAdapter = new JCMobadBannerAdapter(activity, initAdapter);
        JCMobadSplashAdapter splashAdapter = new JCMobadSplashAdapter(activity, initAdapter);

        new ADBuilder.Builder(JCChannel.CHANNEL_MOBAD)
                .addPluginSDKAdapter(initAdapter)
                .addPluginInterAdapter(interAdapter)
                .addPluginSplashAdapter(splashAdapter)
                .addPluginRewardVideoAdapter(rewardVideoAdapter)
                .addPluginBannerAdapter(bannerAdapter)
                .build();
    }

}
