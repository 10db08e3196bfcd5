/*
 * Events of a rendered native ad, each keyed by the agent. The wildcard type lets an agent of any
 * channel fit. The calls cover show success and failure, video start and end, reward, click, and
 * close with a boolean flag.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.agent.PluginNativeAgent;

/**
 * 原生广告渲染和展示事件。
 */
public interface ChannelNativeEventListener {

    void sendChannelShowSuccess(PluginNativeAgent<?> agent);

    void sendChannelShowFailure(PluginNativeAgent<?> agent, String code, String msg);

    void sendChannelVideoEnd(PluginNativeAgent<?> agent);

    void sendChannelVideoStart(PluginNativeAgent<?> agent);

    void sendChannelClosed(PluginNativeAgent<?> agent, boolean isActive);

    void sendChannelReward(PluginNativeAgent<?> agent);

    void sendChannelClicked(PluginNativeAgent<?> agent);
}
