/*
 * On success the loaded agent is passed. On failure the requesting adapter is passed instead, with
 * a code and message.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.adapter.PluginBannerAdapter;
import com.elvoria.base.api.agent.PluginBannerAgent;

/**
 * Banner加载结果。
 */
public interface ChannelBannerLoadListener {

    void sendChannelRequestBannerSuccess(PluginBannerAgent agent);

    void sendChannelRequestBannerFailure(PluginBannerAdapter adapter, String code, String msg);
}
