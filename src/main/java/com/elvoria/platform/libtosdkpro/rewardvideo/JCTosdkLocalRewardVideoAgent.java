/*
 * Represents one loaded reward video on the local side and relays its show events from the other
 * process. show registers a callback with LocalClient and sends a message carrying the slot ID
 * held in mAgent. Replies whose "adid" matches mAgent become the event listener's show success,
 * failure, end, click, closed and rewarded calls. The callback stays registered until the close
 * code arrives, which removes it.
 */
package com.elvoria.platform.libtosdkpro.rewardvideo;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.agent.PluginRewardVideoAgent;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.framework.SDKContext;

import org.json.JSONObject;

public class JCTosdkLocalRewardVideoAgent extends PluginRewardVideoAgent<String> {

    private final LocalClient.Callback mLocalClientCallback = new LocalClient.Callback() {
        @Override
        public void onReceiveWhat(int what) {

        }

        @Override
        public void onReceiveMsg(ClientMessage clientMessage) {
            try {
                int what = clientMessage.what;
                JSONObject jsonObject = new JSONObject(clientMessage.msg);
                String adid = jsonObject.optString("adid");
                // Every registered callback can receive every message, so messages for other slots
                // are dropped here. optString returns "" when "adid" is missing, so those messages
                // are dropped too.
                if (!adid.equals(mAgent)) return;

                if (what == 34) {
                    mChannelRewardVideoEventListener.sendChannelShowSuccess(JCTosdkLocalRewardVideoAgent.this);

                } else if (what == 35) {
                    String errorCode = jsonObject.optString("errorCode");
                    String errorMsg = jsonObject.optString("errorMsg");
                    mChannelRewardVideoEventListener.sendChannelShowFailure(JCTosdkLocalRewardVideoAgent.this, errorCode, errorMsg);

                } else if (what == 36) {
                    mChannelRewardVideoEventListener.sendChannelShowEnd(JCTosdkLocalRewardVideoAgent.this);

                } else if (what == 39) {
                    mChannelRewardVideoEventListener.sendChannelClick(JCTosdkLocalRewardVideoAgent.this);

                } else if (what == 37) {
                    // The remote side posts code 37 at most once per play, so unregistering here
                    // ends this agent's event stream after it is closed.
                    mChannelRewardVideoEventListener.sendChannelClosed(JCTosdkLocalRewardVideoAgent.this, true);
                    LocalClient.unregisterCallback(mLocalClientCallback);

                } else if (what == 38) {
                    mChannelRewardVideoEventListener.sendChannelRewarded(JCTosdkLocalRewardVideoAgent.this, true);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 通过本地进程显示远程进程加载的激励视频广告
     */
    JCTosdkLocalRewardVideoAgent(String agent, String adid, String waterfallId, JCChannel channel) {
        super(agent);
        setAdid(adid);
        setWaterfallId(waterfallId);
        setJCChannel(channel);
    }

    /**
     * 判断是否准备好了
     */
    @Override
    public boolean isReady() {
        // Always true, because the adapter creates an agent only after a code 32 load-success
        // reply.
        return true;
    }

    @Override
    public void show(Activity activity) {
        LocalClient.registerCallback(mLocalClientCallback);
        LocalClient.sendMessage(SDKContext.getInstance().getContext(), new RemoteMessage(7, mAgent));

    }

    @Override
    public void show() {
        // The top activity comes from SDKContext; show(Activity) sends the same message whatever
        // activity it is given.
        show(SDKContext.getInstance().getTaskTopActivity());
    }

}
