/*
 * Show, click and close calls, plus a show failure that carries a code and message.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.adapter.PluginSplashAdapter;

/**
 * 开屏事件，报告的是渠道适配器本身。
 */
public interface ChannelSplashEventListener {

    void sendChannelShowSuccess(PluginSplashAdapter adapter);

    void sendChannelShowFailure(PluginSplashAdapter adapter, String code, String msg);

    void sendChannelClick(PluginSplashAdapter adapter);

    void sendChannelClose(PluginSplashAdapter adapter);
}
