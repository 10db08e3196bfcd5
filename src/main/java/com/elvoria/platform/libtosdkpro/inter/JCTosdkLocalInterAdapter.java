/*
 * Runs the interstitial load on the calling side: requestInterAd stores the caller's listener by
 * adid, registers a LocalClient callback and sends a load request carrying the adid through
 * LocalClient. Replies come back as ClientMessages whose JSON holds the adid. Code 20 turns into a
 * JCTosdkLocalInterAgent passed to sendChannelRequestSuccess, and code 21 into
 * sendChannelRequestFailure with the reply's errorCode and errorMsg. These codes match what
 * JCTosdkRemoteInterAdapter posts on load success and failure.
 */
package com.elvoria.platform.libtosdkpro.inter;

import android.app.Activity;
import android.text.TextUtils;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginInterAdapter;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.callback.ChannelInterLoadAdListener;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.framework.core.plugin.PluginInterAdapterManager;
import com.elvoria.platform.libtosdkpro.JCTosdkProAdHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JCTosdkLocalInterAdapter extends PluginInterAdapter {
    /**
     * One listener per adid; a newer request for the same adid replaces the older listener, so
     * only the latest one receives the reply.
     */
    public static final Map<String, ChannelInterLoadAdListener> ChannelInterLoadListeners = new HashMap<>();

    public JCTosdkLocalInterAdapter(Activity activity, PluginSDKAdapter sdkAdapter) {
        init(sdkAdapter);
    }

    @Override
    public void requestInterAd(final String adid, final String appId, final String appKey, final ChannelInterLoadAdListener channelInterLoadAdListener) {
        // An empty adid is rejected with code 20041 when there is a listener to tell.
        if (TextUtils.isEmpty(adid) && channelInterLoadAdListener != null) {
            channelInterLoadAdListener.sendChannelRequestFailure(this, "20041", "Topon adid is empty");
            return;
        }
        ChannelInterLoadListeners.put(adid, channelInterLoadAdListener);

        //开启监听，监听回调
        LocalClient.registerCallback(mLocalClientCallback);

        //请求插屏广告
        LocalClient.sendMessage(SDKContext.getInstance().getContext(), new RemoteMessage(4, adid));
    }

    @Override
    public boolean isWork() {
        return JCTosdkProAdHelper.isInited;
    }

    /** Client的回调 **/
    private final LocalClient.Callback mLocalClientCallback = new LocalClient.Callback() {
        @Override
        public void onReceiveMsg(ClientMessage msg) {
            // Adapter registered for this channel, passed as the source of a failure reply.
            PluginInterAdapter jcTosdkLocalInterAdapter = PluginInterAdapterManager.interAdapterMap.get(getSDKAdapter().getAdChannel());
            try {
                JSONObject jsonObject = new JSONObject(msg.msg);
                String adid = jsonObject.optString("adid");
                ChannelInterLoadAdListener channelInterLoadAdListener = ChannelInterLoadListeners.get(adid);
                if (msg.what == 20) {
                    // The adid serves as both the agent key and the adid, and the waterfall id is
                    // empty.
                    JCTosdkLocalInterAgent jcTosdkInterAgent = new JCTosdkLocalInterAgent(adid,adid,"",JCChannel.CHANNEL_TOPON);
                    CommonLogUtil.i("LocalClient", "请求成功，发送给主进程了");
                    channelInterLoadAdListener.sendChannelRequestSuccess(jcTosdkInterAgent);
                } else if (msg.what == 21) {
                    String code = jsonObject.optString("errorCode");
                    String message = jsonObject.optString("errorMsg");
                    channelInterLoadAdListener.sendChannelRequestFailure(jcTosdkLocalInterAdapter, code, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceiveWhat(int what) {

        }
    };
}
