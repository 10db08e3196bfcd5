/*
 * One subclass per channel. It reports which JCChannel it serves and its version, starts the
 * channel SDK from an init JSON string, and reports the outcome through ChannelSDKNotifyInterface,
 * passing itself on success.
 */
package com.elvoria.base.api.adapter;

import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.callback.ChannelSDKNotifyInterface;

/**
 * 渠道SDK的初始化适配器，每个渠道一个，由 PluginAdapterManager.initAllSDK 用配置里的 init 参数启动。
 */
public abstract class PluginSDKAdapter {

    public abstract JCChannel getAdChannel();

    public abstract String getAdChannelVersion();

    public abstract void startInitAdChannelSDK(String initJson, ChannelSDKNotifyInterface notifyInterface);

    public abstract boolean isWork();

    public abstract void adChannelExitGame();
}
