package com.norvabex.sspsdk.ssp.callback;

/**
 * Base of every IQYNative listener.
 */
public interface AdCallback {

    /**
     * @param code 1: http 请求失败 2: 参数错误或解析异常 3: 无广告 4: 广告无法展示
     */
    void onError(int code);
}
