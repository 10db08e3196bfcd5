/*
 * Carries no result data: success and failure take no code or message.
 */
package com.elvoria.plugin.listener;

/**
 * 游戏的支付监听
 */
public interface JCProxyPayListener {
    void onPayStart();

    void onPayFinish();

    void onPaySuccess();

    void onPayFailure();
}
