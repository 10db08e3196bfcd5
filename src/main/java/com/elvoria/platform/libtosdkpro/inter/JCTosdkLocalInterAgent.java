/*
 * Stands for one loaded interstitial on the calling side. show asks the other side, through
 * LocalClient, to display the ad identified by mAgent. A LocalClient callback registered at
 * construction turns replies for that adid into channel events: 23 show, 40 show failure, 24 and
 * 25 video start and end, 22 click, 17 close.
 */
package com.elvoria.platform.libtosdkpro.inter;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.agent.PluginInterAgent;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.CommonLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JCTosdkLocalInterAgent extends PluginInterAgent<String> {

    /**
     * Package-private; JCTosdkLocalInterAdapter creates one each time a load succeeds.
     */
    JCTosdkLocalInterAgent(String agent, String adid, String waterfallId, JCChannel channel) {
        super(agent);
        setAdid(adid);
        setWaterfallId(waterfallId);
        setJCChannel(channel);

        //开启监听，监听回调
        LocalClient.registerCallback(mLocalClientCallback);
    }

    /** 客户端请求，用于展示 **/

    @Override
    public void show() {
        show(SDKContext.getInstance().getTaskTopActivity());
    }

    @Override
    public void show(Activity activity) {
        //请求展示
        CommonLogUtil.i("JCTosdkLocalInterAgent", "发送展示给子进程，要求展示插屏广告");
        LocalClient.sendMessage(SDKContext.getInstance().getContext(), new RemoteMessage(2, mAgent));
    }

    @Override
    public boolean isReady() {
        //这里固定返回是好的，真正的监测在展示时经过远程获取，没准备好就不展示了。
        return true;
    }

    /** Client的回调 **/
    private final LocalClient.Callback mLocalClientCallback = new LocalClient.Callback() {
        @Override
        public void onReceiveMsg(ClientMessage msg) {
            try {
                int type = msg.what;
                // Malformed JSON is only printed and no event is sent.
                JSONObject jsonObject = new JSONObject(msg.msg);
                String adid = jsonObject.optString("adid");
                // Replies whose adid differs from mAgent belong to another ad and are ignored.
                if (!adid.equals(mAgent)) {
                    return;
                }
                if (type == 23) {
                    mChannelInterEventListener.sendChannelShowSuccess(JCTosdkLocalInterAgent.this);
                } else if (type == 40) {
                    String code = jsonObject.optString("errorCode");
                    String message = jsonObject.optString("errorMsg");
                    mChannelInterEventListener.sendChannelShowFailure(JCTosdkLocalInterAgent.this, code, message);
                } else if (type == 24) {
                    mChannelInterEventListener.sendChannelShowInterVideoSuccess(JCTosdkLocalInterAgent.this);
                } else if (type == 25) {
                    mChannelInterEventListener.sendChannelShowInterEnd(JCTosdkLocalInterAgent.this);
                } else if (type == 22) {
                    mChannelInterEventListener.sendChannelClick(JCTosdkLocalInterAgent.this);
                } else if (type == 17) {
                    mChannelInterEventListener.sendChannelClosed(JCTosdkLocalInterAgent.this, true);
                    // Close is the last event handled; unregistering stops this agent from
                    // receiving later messages, and the next successful load creates a new agent.
                    LocalClient.unregisterCallback(mLocalClientCallback);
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
