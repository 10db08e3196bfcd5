/*
 * Receives the events of a shown interstitial, each with the agent that raised it. Show failure
 * adds a code and message, and close adds a boolean flag. Separate calls report the interstitial's
 * video success and end.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.agent.PluginInterAgent;

/**
 * 插屏展示事件。
 */
public interface ChannelInterEventListener {

    void sendChannelShowSuccess(PluginInterAgent agent);

    void sendChannelShowFailure(PluginInterAgent agent, String code, String msg);

    void sendChannelShowInterVideoSuccess(PluginInterAgent agent);

    void sendChannelShowInterEnd(PluginInterAgent agent);

    void sendChannelClick(PluginInterAgent agent);

    void sendChannelClosed(PluginInterAgent agent, boolean isActive);
}
