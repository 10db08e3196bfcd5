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
     * JCMobadInitAdapter sets this from the init result, and the isWork() of every adapter returns
     * it.
     */
    public static boolean isWork = false;

    /**
     * This sets isDebug to false, so InitParams built by the init adapter later see false instead
     * of the default true.
     */
    public static void initSDK(Activity activity) {

        isDebug = false;

        JCMobadInitAdapter mJCMobadInitAdapter = new JCMobadInitAdapter();
        // All four ad adapters are built around the one init adapter, which each receives through
        // init(...).
        JCMobadInterAdapter pJCMobadInterAdapter = new JCMobadInterAdapter(activity, mJCMobadInitAdapter);
        JCMobadRewardVideoAdapter pJCMobadRewardVideoAdapter = new JCMobadRewardVideoAdapter(activity, mJCMobadInitAdapter);
        JCMobadBannerAdapter pJCMobadBannerAdapter = new JCMobadBannerAdapter(activity, mJCMobadInitAdapter);
        JCMobadSplashAdapter pJCMobadSplashAdapter = new JCMobadSplashAdapter(activity, mJCMobadInitAdapter);

        new ADBuilder.Builder(JCChannel.CHANNEL_MOBAD)
                .addPluginSDKAdapter(mJCMobadInitAdapter)
                .addPluginInterAdapter(pJCMobadInterAdapter)
                .addPluginSplashAdapter(pJCMobadSplashAdapter)
                .addPluginRewardVideoAdapter(pJCMobadRewardVideoAdapter)
                .addPluginBannerAdapter(pJCMobadBannerAdapter)
                .build();
    }

}
