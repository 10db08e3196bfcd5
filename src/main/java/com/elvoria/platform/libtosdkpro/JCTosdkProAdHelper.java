/*
 * Registers the channel's local ad adapters with the framework. initSDK keeps the activity, builds
 * one init adapter that the interstitial, reward video, native and splash adapters all share, and
 * adds all five to an ADBuilder for CHANNEL_TOPON.
 */
package com.elvoria.platform.libtosdkpro;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.framework.ADBuilder;
import com.elvoria.platform.libtosdkpro.expressnative.JCTosdkLocalNativeAdapter;
import com.elvoria.platform.libtosdkpro.inter.JCTosdkLocalInterAdapter;
import com.elvoria.platform.libtosdkpro.rewardvideo.JCTosdkLocalRewardVideoAdapter;
import com.elvoria.platform.libtosdkpro.splash.JCTosdkLocalSplashAdapter;

public class JCTosdkProAdHelper {

    public static final String TAG = JCTosdkProAdHelper.class.getSimpleName();
    /**
     * Written by JCTosdkProInitAdapter when the init keys are checked and when the 18 or 19 reply
     * arrives; the native adapter's isWork returns it.
     */
    public static boolean isInited = false;

    public static void initSDK(final Activity activity) {
        // Set first because three of the adapters below are built from mActivity.
        mActivity = activity;

        JCTosdkProInitAdapter toponInitAdapter = new JCTosdkProInitAdapter();
        JCTosdkLocalInterAdapter toponLocalInterAdapter = new JCTosdkLocalInterAdapter(mActivity, toponInitAdapter);
        JCTosdkLocalRewardVideoAdapter toponLocalRewardVideoAdapter = new JCTosdkLocalRewardVideoAdapter(mActivity, toponInitAdapter);
        JCTosdkLocalNativeAdapter tosdkLocalNativeAdapter = new JCTosdkLocalNativeAdapter(mActivity, toponInitAdapter);
        JCTosdkLocalSplashAdapter tosdkLocalSplashAdapter = new JCTosdkLocalSplashAdapter(activity, toponInitAdapter);

        // The built result is not kept.
        new ADBuilder.Builder(JCChannel.CHANNEL_TOPON)
                .addPluginSDKAdapter(toponInitAdapter)
                .addPluginInterAdapter(toponLocalInterAdapter)
                .addPluginSplashAdapter(tosdkLocalSplashAdapter)
                .addPluginRewardVideoAdapter(toponLocalRewardVideoAdapter)
                .addPluginNativeAdapter(tosdkLocalNativeAdapter)
                .build();
    }

    private static Activity mActivity;
}
