/*
 * Receives a banner's show, click and close events, each carrying the PluginBannerAgent that
 * raised it.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.agent.PluginBannerAgent;

/**
 * Banner展示事件。
 */
public interface ChannelBannerEventListener {

    void sendChannelShowBannerSuccess(PluginBannerAgent agent);

    void sendChannelClick(PluginBannerAgent agent);

    void sendChannelClose(PluginBannerAgent agent);
}
