/*
 * pay takes payment text and an int type, and reports progress to the given PayListener.
 */
package com.elvoria.router.service;

/**
 * 支付服务
 */
public interface PayService {
    void pay(String payInfo, int type, PayListener listener);

    interface PayListener {
        void onPayStart();

        void onPayFinish();

        void onPaySuccess();

        void onPayFailure();
    }
}
