/*
 * Payment and registration hooks take no arguments, while eventReport passes a string map.
 */
package com.elvoria.router.service;

import java.util.Map;

/**
 * 回传服务：付费、注册与广告行为事件
 */
public interface CallbackService {
    void eventPay();

    void eventRegister();

    void eventReport(Map<String, String> params);
}
