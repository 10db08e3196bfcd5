/*
 * Wraps a splash ad id as an agent whose show sends message code 1 over LocalClient with the agent
 * string as the body. The constructor records the adid and channel, refreshes a static adapter
 * reference from PluginSplashAdapterManager and registers a callback whose handlers are empty.
 * isReady always returns true.
 */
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

/**
 * 由主工程执行
 */
public class JCTosdkLocalSplashAgent extends PluginSplashAgent<String> {

    /**
     * Static, so all agents share it and the lookup made by the most recently built agent wins.
     */
    private static PluginSplashAdapter adapter;

    protected JCTosdkLocalSplashAgent(String agent, String adid, String waterfallId, JCChannel channel) {
        super(agent);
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
        LocalClient.sendMessage(SDKContext.getInstance().getContext(), new RemoteMessage(1, mAgent));
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
