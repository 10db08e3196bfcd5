/*
 * On success the loaded agent is passed. On failure the adapter that failed is passed, with its
 * code and message.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.adapter.PluginRewardVideoAdapter;
import com.elvoria.base.api.agent.PluginRewardVideoAgent;

/**
 * 激励视频加载结果。
 */
public interface ChannelRewardVideoLoadListener {

    void sendChannelRequestSuccess(PluginRewardVideoAgent agent);

    void sendChannelRequestFailure(PluginRewardVideoAdapter adapter, String code, String msg);
}
