package com.norvabex.sspsdk.ssp.request;

import com.norvabex.sspsdk.ssp.ad.AdSlot;

/** Ad request callback. */
public interface RequestCallback {

    /**
     * 广告请求成功
     *
     * @param adSlot 返回的广告素材
     */
    void onSuccess(AdSlot adSlot);

    /**
     * 广告请求失败
     *
     * @param errorCode 错误码
     *     <p>1：http请求失败 2:解析发生异常 3：服务端返回的空的slot
     */
    void onError(int errorCode);
}
