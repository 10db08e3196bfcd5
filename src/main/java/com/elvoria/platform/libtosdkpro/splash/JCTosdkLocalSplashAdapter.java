/*
 * Runs on the main side and forwards splash requests over LocalClient, then turns the replies back
 * into channel listener events. showSplash stores the caller's listener under its adid in a shared
 * static map, registers the callback and sends message code 1 with a JSON body of adid and both
 * extras. The callback's onReceiveMsg handles codes 51, 52 and 101, records that message's adid
 * and calls the listener stored for it. onReceiveWhat handles the bare close code 16 using the
 * adid recorded last. loadSplashAd does nothing here; isWork depends only on
 * JCTosdkProAdHelper.isInited.
 */
package com.elvoria.platform.libtosdkpro.splash;

import android.app.Activity;
import android.text.TextUtils;

import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.adapter.PluginSplashAdapter;
import com.elvoria.base.api.callback.ChannelSplashEventListener;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.core.plugin.PluginSplashAdapterManager;
import com.elvoria.platform.libtosdkpro.JCTosdkProAdHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由主工程执行
 */
public class JCTosdkLocalSplashAdapter extends PluginSplashAdapter {
    /**
     * Keyed by adid, so a second showSplash with the same adid replaces the earlier listener;
     * nothing in this class removes entries.
     */
    public static final Map<String, ChannelSplashEventListener> channelSplashEventListeners = new HashMap<String, ChannelSplashEventListener>();
    private LocalClient.Callback mLocalClientCallback = new LocalClient.Callback() {

        // Holds the adid from the most recent splash message. A later bare "what" event has no
        // payload, so it goes to that ad's listener.
        String adid;

        @Override
        public void onReceiveWhat(int what) throws Exception {
            // The adapter passed to listeners is looked up by channel on every event, so it is
            // whichever adapter the manager holds for that channel, not necessarily this instance.
            PluginSplashAdapter pluginSplashAdapter = PluginSplashAdapterManager.Companion.getSplashAdapterMap().get(getSDKAdapter().getAdChannel());
            ChannelSplashEventListener listener = channelSplashEventListeners.get(adid);
            // 16: splash closed. Before any splash message there is no adid, so no listener.
            if (what == 16 && listener != null) {
                listener.sendChannelClose(pluginSplashAdapter);
            }
        }

        @Override
        public void onReceiveMsg(ClientMessage msg) throws Exception {
            PluginSplashAdapter pluginSplashAdapter = PluginSplashAdapterManager.Companion.getSplashAdapterMap().get(getSDKAdapter().getAdChannel());
            try {
                // Replies of the other ad types carry their own adid and must not move this one.
                if (msg.what != 51 && msg.what != 52 && msg.what != 101) {
                    return;
                }
                // The body is the JSON built by the remote side's getMsgJSONObject. If it is
                // malformed, the exception is caught below before adid is reassigned, so the
                // recorded adid stays as it was.
                JSONObject jsonObject = new JSONObject(msg.msg);
                adid = jsonObject.optString("adid");
                // optString yields "" for missing keys, so shown and click replies, which carry
                // only adid, give empty error fields.
                String errorCode = jsonObject.optString("errorCode");
                String errorMsg = jsonObject.optString("errorMsg");

                ChannelSplashEventListener listener = channelSplashEventListeners.get(adid);

                // 51: shown, 52: show failed, 101: clicked
                if (msg.what == 51) {
                    // Building the agent also refreshes the agent's static adapter field from the
                    // manager and registers a callback with LocalClient.
                    JCTosdkLocalSplashAgent jcTosdkSplashAgent = new JCTosdkLocalSplashAgent(
                            adid, adid, "", getSDKAdapter().getAdChannel());

                    listener.sendChannelShowSuccess(pluginSplashAdapter);
                } else if (msg.what == 52) {
                    listener.sendChannelShowFailure(pluginSplashAdapter, errorCode, errorMsg);
                } else if (msg.what == 101) {
                    listener.sendChannelClick(pluginSplashAdapter);
                }
            } catch (JSONException e) {
            }
        }
    };

    public JCTosdkLocalSplashAdapter(Activity activity, PluginSDKAdapter pluginSDKAdapter) {
        super();
        init(pluginSDKAdapter);
    }

    @Override
    protected void loadSplashAd() {
    }

    @Override
    protected boolean isWork() {
        return JCTosdkProAdHelper.isInited;
    }

    @Override
    public void showSplash(String adid, String serverExtras, String localExtras, ChannelSplashEventListener listener) {
        // With a listener present, a null or empty adid is reported as failure 10001 before
        // anything is stored or sent.
        if (TextUtils.isEmpty(adid) && listener != null) {
            listener.sendChannelShowFailure(this, "10001", "Topon Splash adid is empty.");
            return;
        }
        // Stored before the request goes out so that replies carrying this adid can find the
        // listener.
        channelSplashEventListeners.put(adid, listener);

        LocalClient.registerCallback(mLocalClientCallback);
        try {
            JSONObject data = new JSONObject();
            data.put("adid", adid);
            data.put("serverExtras", serverExtras);
            data.put("localExtras", localExtras);

            // The body uses the same keys that JCTosdkRemoteSplashAdapter.showSplash reads: adid,
            // serverExtras and localExtras.
            RemoteMessage msg = new RemoteMessage(1, data.toString());

            LocalClient.sendMessage(SDKContext.getInstance().getContext(), msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
