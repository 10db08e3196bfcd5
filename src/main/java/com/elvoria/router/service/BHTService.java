/*
 * reportRequest returns a sequence number that the caller passes back to the result, show, click
 * and close reports for the same ad. AdType's only constant is NATIVE.
 */
package com.elvoria.router.service;

/**
 * 广告行为上报：请求时给出序号，结果、展示、点击、关闭按该序号上报
 */
public interface BHTService {
    enum AdType {
        NATIVE
    }

    int reportRequest(AdType adType, String adid);

    void reportRequestResult(AdType adType, Integer seqNo, String result);

    void reportShow(AdType adType, Integer seqNo);

    void reportClick(AdType adType, Integer seqNo);

    void reportClose(AdType adType, Integer seqNo);
}
