/*
 * On success an agent with any type parameter is passed. On failure the adapter is passed with a
 * code and message.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.adapter.PluginNativeAdapter;
import com.elvoria.base.api.agent.PluginNativeAgent;

/**
 * 原生广告加载结果。
 */
public interface ChannelNativeLoadListener {

    void sendChannelRequestSuccess(PluginNativeAgent<?> agent);

    void sendChannelRequestFailure(PluginNativeAdapter adapter, String code, String msg);
}
