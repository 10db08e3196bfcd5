/*
 * Starts the ad SDK in a second process and reports the outcome back. startInitAdChannelSDK
 * registers a callback and sends the init JSON as message 3. On the remote side, JCTosdkProRouter
 * hands that JSON to initToponProSDK, which checks appid and appkey, posts 18 or 19, and calls
 * ATSDK.init only after posting 18. The callback turns 18 or 19 into the success or failure call
 * on the stored ChannelSDKNotifyInterface, and both fields it uses are set only by
 * startInitAdChannelSDK.
 */
package com.elvoria.platform.libtosdkpro;

import android.text.TextUtils;
import android.util.Log;

import com.addthree.core.api.ATSDK;
import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.callback.ChannelSDKNotifyInterface;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteCallbackHandler;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JCTosdkProInitAdapter extends PluginSDKAdapter {
    public static final String TAG = JCTosdkProInitAdapter.class.getSimpleName();

    private ChannelSDKNotifyInterface mChannelSDKNotifyInterface;
    private PluginSDKAdapter mPluginSDKAdapter;

    @Override
    public JCChannel getAdChannel() {
        return JCChannel.CHANNEL_TOPON;
    }

    @Override
    public String getAdChannelVersion() {
        return ATSDK.getSDKVersionName();
    }

    @Override
    public void startInitAdChannelSDK(String initJson, ChannelSDKNotifyInterface channelNotifyInterface) {
        // Kept so the anonymous callback can pass this adapter to the success notification.
        mPluginSDKAdapter = this;
        mChannelSDKNotifyInterface = channelNotifyInterface;
        Log.i(TAG, "开始初始化Topon");
        // Registered before the send so the 18 or 19 reply has a receiver.
        LocalClient.registerCallback(clientCallback);
        // 3: init request to the remote process
        LocalClient.sendMessage(SDKContext.getInstance().getContext(), new RemoteMessage(3, initJson));
    }

    @Override
    public boolean isWork() {
        // Always false, unlike the native adapter, whose isWork follows isInited.
        return false;
    }

    @Override
    public void adChannelExitGame() {

    }

    /**
     * Called by JCTosdkProRouter for code 3. msg must be a JSON object with non-empty "appid" and
     * "appkey"; if either is empty, or the JSON cannot be parsed, 19 is posted.
     */
    public static void initToponProSDK(String msg) {
        try {
            CommonLogUtil.i(TAG, "ToponPro初始化开始！");
            JSONObject object = new JSONObject(msg);
            String appid = object.optString("appid");
            String appkey = object.optString("appkey");

            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) {
                JCTosdkProAdHelper.isInited = false;
                RemoteCallbackHandler.getInstance().postWhat(19);
                return;
            }
            // 18 is posted before ATSDK.init runs, so it only means both keys were present, not
            // that init itself completed.
            JCTosdkProAdHelper.isInited = true;
            RemoteCallbackHandler.getInstance().postWhat(18);

            ATSDK.init(RemoteCallbackHandler.getInstance().getContext(), appid, appkey);

            ATSDK.setNetworkLogDebug(true);
            ATSDK.setChannel("");

        } catch (JSONException e) {
            e.printStackTrace();
            JCTosdkProAdHelper.isInited = false;
            RemoteCallbackHandler.getInstance().postWhat(19);
        }
    }

    /**
     * Handles a single reply: it unregisters after the first what it gets, even one other than 18
     * or 19, so a later 18 or 19 is not seen.
     */
    private final LocalClient.Callback clientCallback = new LocalClient.Callback() {
        @Override
        public void onReceiveWhat(int what) {
            // 18: init succeeded, 19: init failed
            if (what == 18) {
                CommonLogUtil.i(TAG, "ToponPro初始化成功！");
                JCTosdkProAdHelper.isInited = true;
                mChannelSDKNotifyInterface.sendChannelSDKInitSuccessCallback(mPluginSDKAdapter);
            } else if (what == 19) {
                CommonLogUtil.i(TAG, "ToponPro初始化失败！");
                JCTosdkProAdHelper.isInited = false;
                // Failure is reported with code "-1" whatever made init fail.
                mChannelSDKNotifyInterface.sendChannelSDKInitFailureCallback("-1", "初始化失败");
            }
            LocalClient.unregisterCallback(clientCallback);
        }

        @Override
        public void onReceiveMsg(ClientMessage message) {

        }
    };
}
