/*
 * A channel splash adapter that does all its work inside showSplash. It builds a SplashAd for the
 * given adid, whose listener forwards show, failure, click and dismiss with this adapter as the
 * source, and then calls loadAndShow. Those failure callbacks are what let
 * PluginSplashAdapterManager move to the next priority.
 */
package com.elvoria.platform.mobad;

import android.app.Activity;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.adapter.PluginSplashAdapter;
import com.elvoria.base.api.callback.ChannelSplashEventListener;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;

/**
 * MobAd开屏：每次 showSplash 在当前顶层 Activity 上新建一个 SplashAd，加载后展示。
 */
public class JCMobadSplashAdapter extends PluginSplashAdapter {

    JCMobadSplashAdapter(Activity activity, PluginSDKAdapter pluginSDKAdapter) {
        init(pluginSDKAdapter);
    }

    /**
     * 加载和展示都在 showSplash 里完成。
     */
    @Override
    protected void loadSplashAd() {
    }

    @Override
    protected boolean isWork() {
        // A static flag on JCMobadAdHelper, so every instance of this adapter reports the same
        // state.
        return JCMobadAdHelper.isWork;
    }

    @Override
    public void showSplash(String adid, String serverExtras, String localExtras, final ChannelSplashEventListener listener) {
        // An empty adid fails at once with code 10001, so the manager moves to the next priority
        // without an SDK object being created.
        if (TextUtils.isEmpty(adid) && listener != null) {
            listener.sendChannelShowFailure(this, "10001", "mobad splash adid is empty.");
            return;
        }
        // Captured because inside the anonymous listener below, this would refer to the listener
        // rather than the adapter.
        final PluginSplashAdapter adapter = this;
        // Binds to whichever activity is on top of the task when showSplash runs.
        final SplashAd splashAd = new SplashAd(SDKContext.getInstance().getTaskTopActivity(), adid, new ISplashAdListener() {
            @Override
            public void onAdShow() {
                CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad splash show.");
                if (listener != null)
                    listener.sendChannelShowSuccess(adapter);
            }

            @Override
            public void onAdFailed(int code, String msg) {
                CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad splash failed. => s: " + msg + " => i: " + code);
                // This call triggers the manager's fallback to the next priority, with the SDK's
                // int code as a string.
                if (listener != null)
                    listener.sendChannelShowFailure(adapter, code + "", msg);
            }

            @Override
            public void onAdClick() {
                if (listener != null)
                    listener.sendChannelClick(adapter);
            }

            @Override
            public void onAdDismissed() {
                CommonLogUtil.i(JCMobadAdHelper.LOGGER, "mobad splash dismissed.");
                // PluginSplashAdapterManager clears its showing entry when it receives this close.
                if (listener != null)
                    listener.sendChannelClose(adapter);
            }
        });
        splashAd.loadAndShow();
    }
}
