/*
 * Dispatches messages in the remote process to the channel's remote handlers by code.
 * registerRouterService gives the framework one static callback. Its receive(RemoteMessage) passes
 * message.msg on for these codes: 3 (SDK init), 1 (splash), 4 (interstitial request), 2
 * (JCTosdkInterBearerActivity), 5 (reward video request), 7 (JCTosdkRewardVideoBearerActivity), 9
 * (native request) and 81 (native render). The local classes send the matching codes, e.g. 3 from
 * JCTosdkProInitAdapter, and 9 and 81 from the native adapter and agent.
 */
package com.elvoria.platform.libtosdkpro;

import android.util.Log;

import com.elvoria.common.aidl.RemoteCallbackHandler;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.aidl.router.RemoteProvider;
import com.elvoria.platform.libtosdkpro.expressnative.JCTosdkRemoteNativeAdapter;
import com.elvoria.platform.libtosdkpro.inter.JCTosdkInterBearerActivity;
import com.elvoria.platform.libtosdkpro.inter.JCTosdkRemoteInterAdapter;
import com.elvoria.platform.libtosdkpro.rewardvideo.JCTosdkRemoteRewardVideoAdapter;
import com.elvoria.platform.libtosdkpro.rewardvideo.JCTosdkRewardVideoBearerActivity;
import com.elvoria.platform.libtosdkpro.splash.JCTosdkRemoteSplashAdapter;

public class JCTosdkProRouter extends RemoteProvider {
    @Override
    public RemoteCallbackHandler.Callback registerRouterService() {
        Log.i("JCTosdkProRouter", "当前进程" + android.os.Process.myPid() + "=>registerRouterService");
        // The same static instance is returned on every call.
        return mToponProCallback;
    }

    // Dispatches messages arriving in the remote process by their message code
    private static final RemoteCallbackHandler.Callback mToponProCallback = new RemoteCallbackHandler.Callback() {
        @Override
        public void receive(RemoteMessage message) {
            Log.i("JCTosdkProRouter", "当前进程" + android.os.Process.myPid() + "=>receive msg: " + message.toString());
            // Branches are exclusive; a code matching none, e.g. 6, is logged above and otherwise
            // ignored.
            if (message.what == 3) {
                JCTosdkProInitAdapter.initToponProSDK(message.msg);
            } else if (message.what == 1) {
                JCTosdkRemoteSplashAdapter.showSplash(RemoteCallbackHandler.getInstance().getContext(), message.msg);
            } else if (message.what == 4) {
                JCTosdkRemoteInterAdapter.requestInterAd(RemoteCallbackHandler.getInstance().getContext(), message.msg);
            } else if (message.what == 2) {
                JCTosdkInterBearerActivity.start(RemoteCallbackHandler.getInstance().getContext(), message.msg);
            } else if (message.what == 5) {
                JCTosdkRemoteRewardVideoAdapter.requestRewardVideo(RemoteCallbackHandler.getInstance().getContext(), message.msg);
            } else if (message.what == 7) {
                JCTosdkRewardVideoBearerActivity.start(RemoteCallbackHandler.getInstance().getContext(), message.msg);
            } else if (message.what == 9) {
                JCTosdkRemoteNativeAdapter.requestNativeAd(RemoteCallbackHandler.getInstance().getContext(), message.msg);
            } else if (message.what == 81) {
                // Only this branch and the init branch pass no context to their handler.
                JCTosdkRemoteNativeAdapter.renderExpressNative(message.msg);
            }

        }

        @Override
        public void receive(int what) {

        }
    };
}
