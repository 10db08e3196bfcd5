/*
 * On success the loaded agent is passed. On failure the adapter that made the request is passed,
 * with a code and message.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.adapter.PluginInterAdapter;
import com.elvoria.base.api.agent.PluginInterAgent;

/**
 * 插屏加载结果。
 */
public interface ChannelInterLoadAdListener {

    void sendChannelRequestSuccess(PluginInterAgent agent);

    void sendChannelRequestFailure(PluginInterAdapter adapter, String code, String msg);
}
