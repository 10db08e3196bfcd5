/*
 * Playback events of a rewarded video, each naming the agent. Failure adds a code and message, and
 * close adds a flag. The reward call carries isRewarded, so a false result can also be reported.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.agent.PluginRewardVideoAgent;

/**
 * 激励视频播放事件。
 */
public interface ChannelRewardVideoEventListener {

    void sendChannelShowSuccess(PluginRewardVideoAgent agent);

    void sendChannelShowFailure(PluginRewardVideoAgent agent, String code, String msg);

    void sendChannelShowEnd(PluginRewardVideoAgent agent);

    void sendChannelClick(PluginRewardVideoAgent agent);

    void sendChannelClosed(PluginRewardVideoAgent agent, boolean isActive);

    void sendChannelRewarded(PluginRewardVideoAgent agent, boolean isRewarded);
}
