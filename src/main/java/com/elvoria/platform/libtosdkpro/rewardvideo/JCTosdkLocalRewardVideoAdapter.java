/*
 * Asks another process to load a reward video for an ad slot and turns its replies into load
 * results. requestVideo stores the caller's listener in a static map keyed by slot ID, registers a
 * callback with LocalClient and sends a message carrying the slot ID. When a reply arrives, the
 * callback reads "adid" from the JSON body and looks up that listener. On code 32 it hands the
 * listener a new JCTosdkLocalRewardVideoAgent, and on code 33 it passes on the error code and
 * message. The map entry is written before the message is sent, so it is already there when the
 * reply comes back.
 */
package com.elvoria.platform.libtosdkpro.rewardvideo;

import android.app.Activity;
import android.text.TextUtils;

import com.elvoria.base.api.adapter.PluginRewardVideoAdapter;
import com.elvoria.base.api.adapter.PluginSDKAdapter;
import com.elvoria.base.api.callback.ChannelRewardVideoLoadListener;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.core.plugin.PluginRewardVideoAdapterManager;
import com.elvoria.platform.libtosdkpro.JCTosdkProAdHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JCTosdkLocalRewardVideoAdapter extends PluginRewardVideoAdapter {
    /**
     * 按广告位ID保存对应的加载监听
     */
    public static final Map<String, ChannelRewardVideoLoadListener> ChannelRewardVideoLoadListeners = new HashMap<>();

    /**
     * Replies are matched to requests only by their "adid" field. Two requests for the same slot
     * share one map entry, and the later listener replaces the earlier one.
     */
    private final LocalClient.Callback mLocalClientCallback = new LocalClient.Callback() {
        @Override
        public void onReceiveWhat(int what) {

        }

        @Override
        public void onReceiveMsg(ClientMessage clientMessage) {
            try {
                JSONObject jsonObject = new JSONObject(clientMessage.msg);
                String adid = jsonObject.optString("adid");
                ChannelRewardVideoLoadListener channelRewardVideoLoadListener = ChannelRewardVideoLoadListeners.get(adid);

                // Codes 32 and 33 are the ones the remote adapter posts from its load success and
                // load failure callbacks. Any other code is ignored here.
                if (clientMessage.what == 32) {
                    // Topon 广告加载成功
                    channelRewardVideoLoadListener.sendChannelRequestSuccess(new JCTosdkLocalRewardVideoAgent(adid, adid, "", getSDKAdapter().getAdChannel()));

                } else if (clientMessage.what == 33) {
                    // Topon 广告加载失败
                    channelRewardVideoLoadListener.sendChannelRequestFailure(PluginRewardVideoAdapterManager.videoAdapterMap.get(getSDKAdapter().getAdChannel())
                            , jsonObject.optString("errorCode"), jsonObject.optString("errorMsg"));

                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

        }
    };

    /**
     * 初始化
     */
    public JCTosdkLocalRewardVideoAdapter(Activity activity, PluginSDKAdapter sdkAdapter) {
        init(sdkAdapter);
    }

    /**
     * 请求视频资源
     */
    @Override
    public void requestVideo(String sourceId, String adid, String waterfallId, ChannelRewardVideoLoadListener loadListener) {
        // The empty-ID failure, code "20041", is sent only when there is a listener to receive it.
        if (TextUtils.isEmpty(sourceId) && loadListener != null) {
            loadListener.sendChannelRequestFailure(JCTosdkLocalRewardVideoAdapter.this, "20041", "Topon adid is empty");
            return;
        }
        ChannelRewardVideoLoadListeners.put(sourceId, loadListener);
        LocalClient.registerCallback(mLocalClientCallback);
        LocalClient.sendMessage(SDKContext.getInstance().getContext(), new RemoteMessage(5, sourceId));

    }

    /**
     * 适配器是否可用
     */
    @Override
    public boolean isWork() {
        // Availability depends only on the helper's init flag.
        return JCTosdkProAdHelper.isInited;
    }

}
