/*
 * Success passes the adapter whose SDK started. Failure passes only a code and message.
 */
package com.elvoria.base.api.callback;

import com.elvoria.base.api.adapter.PluginSDKAdapter;

/**
 * 渠道SDK初始化结果。
 */
public interface ChannelSDKNotifyInterface {

    void sendChannelSDKInitSuccessCallback(PluginSDKAdapter adapter);

    void sendChannelSDKInitFailureCallback(String code, String msg);
}
