/*
 * Loads ad channels by reflection and lets each one register its adapters. buildSDKAdapter walks
 * the config's init channels in order, resolves a helper class name for each and calls its static
 * initSDK. Builder collects one channel's adapters, and build stores them in the static per-type
 * maps of the plugin managers. A failure in one channel is logged and the loop moves on to the
 * next.
 */
package com.elvoria.framework;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginBannerAdapter;
import com.elvoria.base.api.adapter.PluginInterAdapter;
import com.elvoria.base.api.adapter.PluginNativeAdapter;
import com.elvoria.base.api.adapter.PluginRewardVideoAdapter;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.adapter.PluginSplashAdapter;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.framework.control.ADConfig;
import com.elvoria.framework.core.plugin.PluginAdapterManager;
import com.elvoria.framework.core.plugin.PluginBannerAdapterManager;
import com.elvoria.framework.core.plugin.PluginInterAdapterManager;
import com.elvoria.framework.core.plugin.PluginNativeAdapterManager;
import com.elvoria.framework.core.plugin.PluginRewardVideoAdapterManager;
import com.elvoria.framework.core.plugin.PluginSplashAdapterManager;

/**
 * 注册渠道：buildSDKAdapter 为配置 init 块里的每个渠道调用其平台包的 initSDK(Activity)，
 * 平台包再用 Builder 把各适配器登记到对应的管理器。
 */
public class ADBuilder {
    private static final String TAG = "JCExtLog";

    /**
     * 平台包的入口类按类名查找，构建里没有的平台包只记日志。
     */
    private static String helperClassName(JCChannel channel) {
        // Only CHANNEL_TOPON has its own helper; every other channel, whatever its name, resolves
        // to the mobad helper class.
        if (channel == JCChannel.CHANNEL_TOPON) {
            return "com.elvoria.platform.libtosdkpro.JCTosdkProAdHelper";
        }
        return "com.elvoria.platform.mobad.JCMobadAdHelper";
    }

    public static void buildSDKAdapter(Activity activity, ADConfig adConfig) {
        // A null config registers nothing, and a config with an empty init block loops zero times.
        if (adConfig == null) {
            return;
        }
        for (JCChannel channel : adConfig.getInitChannels()) {
            try {
                // invoke(null, ...) calls initSDK as a static method taking one Activity. A
                // missing method surfaces as NoSuchMethodException, and exceptions thrown inside
                // initSDK arrive wrapped in InvocationTargetException; the generic catch logs
                // both.
                Class.forName(helperClassName(channel)).getMethod("initSDK", Activity.class).invoke(null, activity);
            } catch (ClassNotFoundException e) {
                CommonLogUtil.e(TAG, "channel " + channel.getChannelName() + " is not in this build");
            } catch (Exception e) {
                CommonLogUtil.e(TAG, "channel " + channel.getChannelName() + " initSDK failure: " + e);
            }
        }
    }

    /**
     * Per-channel registration object: each add method overwrites the adapter of its type, and
     * nothing reaches the managers until build is called.
     */
    public static class Builder {
        private final JCChannel mChannel;
        private PluginSDKAdapter mSDKAdapter;
        private PluginInterAdapter mInterAdapter;
        private PluginSplashAdapter mSplashAdapter;
        private PluginRewardVideoAdapter mRewardVideoAdapter;
        private PluginNativeAdapter mNativeAdapter;
        private PluginBannerAdapter mBannerAdapter;

        public Builder(JCChannel channel) {
            mChannel = channel;
        }

        public Builder addPluginSDKAdapter(PluginSDKAdapter adapter) {
            mSDKAdapter = adapter;
            return this;
        }

        public Builder addPluginInterAdapter(PluginInterAdapter adapter) {
            mInterAdapter = adapter;
            return this;
        }

        public Builder addPluginSplashAdapter(PluginSplashAdapter adapter) {
            mSplashAdapter = adapter;
            return this;
        }

        public Builder addPluginRewardVideoAdapter(PluginRewardVideoAdapter adapter) {
            mRewardVideoAdapter = adapter;
            return this;
        }

        public Builder addPluginNativeAdapter(PluginNativeAdapter adapter) {
            mNativeAdapter = adapter;
            return this;
        }

        public Builder addPluginBannerAdapter(PluginBannerAdapter adapter) {
            mBannerAdapter = adapter;
            return this;
        }

        /**
         * 把加入的适配器按渠道登记，没加入的类型不登记。
         */
        public void build() {
            // The maps are keyed by channel, so building again for the same channel replaces that
            // channel's earlier adapter of each supplied type.
            if (mSDKAdapter != null) {
                PluginAdapterManager.sdkAdapterMap.put(mChannel, mSDKAdapter);
            }
            if (mInterAdapter != null) {
                PluginInterAdapterManager.interAdapterMap.put(mChannel, mInterAdapter);
            }
            if (mSplashAdapter != null) {
                // The splash and native managers expose their maps through a Kotlin companion
                // object, hence the Companion accessor.
                PluginSplashAdapterManager.Companion.getSplashAdapterMap().put(mChannel, mSplashAdapter);
            }
            if (mRewardVideoAdapter != null) {
                PluginRewardVideoAdapterManager.videoAdapterMap.put(mChannel, mRewardVideoAdapter);
            }
            if (mNativeAdapter != null) {
                PluginNativeAdapterManager.Companion.getNativeAdapterMap().put(mChannel, mNativeAdapter);
            }
            if (mBannerAdapter != null) {
                PluginBannerAdapterManager.bannerAdapterMap.put(mChannel, mBannerAdapter);
            }
        }
    }
}
