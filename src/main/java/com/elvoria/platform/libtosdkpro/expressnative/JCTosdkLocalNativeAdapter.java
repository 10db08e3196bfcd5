/*
 * Forwards native ad load requests to the remote process and turns its replies into listener
 * calls. requestNativeAd stores the caller's listener under the adid in a static map, adds the
 * adid to the areaId JSON and sends it as message 9. The callback reads the reply's adid to find
 * that listener. On 41 it builds a JCTosdkLocalNativeAgent keyed by the reply's areaId, which
 * later requests the render. On 48 it passes on the reply's errorCode and errorMsg.
 */
package com.elvoria.platform.libtosdkpro.expressnative;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.elvoria.base.api.adapter.PluginNativeAdapter;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.callback.ChannelNativeLoadListener;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.core.plugin.PluginNativeAdapterManager;
import com.elvoria.platform.libtosdkpro.JCTosdkProAdHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JCTosdkLocalNativeAdapter extends PluginNativeAdapter {
    private Activity mActivity;
    private PluginNativeAdapter mPluginNativeAdapter;

    public JCTosdkLocalNativeAdapter(Activity activity, PluginSDKAdapter sdkAdapter) {
        init(sdkAdapter);
        mActivity = activity;
        mPluginNativeAdapter = this;
    }

    /**
     * Keyed by adid, so a second request for the same adid replaces the first listener before its
     * reply; no code in this class removes entries.
     */
    private static final Map<String, ChannelNativeLoadListener> ChannelNativeLoadListeners = new HashMap<>();

    @Override
    public void requestNativeAd(String adid, String areaId, String waterfallId, ChannelNativeLoadListener channelNativeLoadListener) {

        // Only a non-null listener stops an empty adid; with a null listener the empty adid is
        // still stored and sent.
        if (TextUtils.isEmpty(adid) && channelNativeLoadListener != null) {
            channelNativeLoadListener.sendChannelRequestFailure(mPluginNativeAdapter, "10001", "tosdk native adid is empty.");
            return;
        }

        try {
            ChannelNativeLoadListeners.put(adid, channelNativeLoadListener);
            // areaId must parse as a JSON object; if not, the listener stays stored but nothing is
            // sent and it is never called.
            JSONObject object = new JSONObject(areaId);
            object.put("adid", adid);
            LocalClient.registerCallback(mLocalClientCallback);
            // 9: native load request to the remote process
            LocalClient.sendMessage(SDKContext.getInstance().getContext(), new RemoteMessage(9, object.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isWork() {
        return JCTosdkProAdHelper.isInited;
    }

    private final LocalClient.Callback mLocalClientCallback = new LocalClient.Callback() {
        @Override
        public void onReceiveWhat(int what) throws Exception {
        }

        @Override
        public void onReceiveMsg(ClientMessage message) throws Exception {
            try {
                String msg = message.msg;
                JSONObject object = new JSONObject(msg);
                String adid = object.optString("adid");

                ChannelNativeLoadListener listener = ChannelNativeLoadListeners.get(adid);

                // 41: native load succeeded, 48: native load failed
                if (message.what == 41) {
                    // The agent registers itself with LocalClient when constructed, and its
                    // waterfallId is empty.
                    JCTosdkLocalNativeAgent agent = new JCTosdkLocalNativeAgent(adid, "", getSDKAdapter().getAdChannel());
                    String areaId = object.optString("areaId");
                    Log.i("JCExtLog", "Native request areaId=>"+msg);
                    // This areaId is what the agent later sends with message 81 and uses to store
                    // its render view.
                    agent.setAgent(areaId);
                    listener.sendChannelRequestSuccess(agent);

                } else if (message.what == 48) {
                    String errorCode = object.optString("errorCode");
                    String errorMsg = object.optString("errorMsg");
                    // The failure names the adapter that PluginNativeAdapterManager holds for this
                    // channel, not this instance directly.
                    listener.sendChannelRequestFailure(PluginNativeAdapterManager.Companion.getNativeAdapterMap().get(getSDKAdapter().getAdChannel()),
                            errorCode, errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
