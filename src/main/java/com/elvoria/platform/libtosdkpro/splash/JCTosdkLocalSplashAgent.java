package com.elvoria.platform.libtosdkpro.splash;

import android.app.Activity;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginSplashAdapter;
import com.elvoria.base.api.agent.PluginSplashAgent;
import com.elvoria.common.aidl.ClientMessage;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteMessage;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.framework.core.plugin.PluginSplashAdapterManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由主工程执行
 */
public class JCTosdkLocalSplashAgent extends PluginSplashAgent<String> {

    /**
     * Static, so every agent shares the adapter last looked up under the CHANNEL_TOPON key.
     */
    private static PluginSplashAdapter adapter;

    protected JCTosdkLocalSplashAgent(String mAgent, String adid, String mAdChannel, JCChannel channel) {
        super(mAgent);
        setmAdid(adid);
        setmJCChannel(channel);

        adapter = PluginSplashAdapterManager.Companion.getSplashAdapterMap().get(JCChannel.CHANNEL_TOPON);

        LocalClient.registerCallback(new LocalClient.Callback() {
            @Override
            public void onReceiveWhat(int what) throws Exception {
            }

            @Override
            public void onReceiveMsg(ClientMessage msg) throws Exception {
            }
        });

    }

    @Override
    public void show(Activity activity, String localExtras) {
        // Message code 1 carries the same JSON object the adapter sends.
        try {
            JSONObject data = new JSONObject();
            data.put("adid", mAgent);
            data.put("localExtras", localExtras);
            LocalClient.sendMessage(SDKContext.getInstance().getContext(), new RemoteMessage(1, data.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        // Always reports ready, because no load state is tracked here.
        return true;
    }
}
