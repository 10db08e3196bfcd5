package com.elvoria.router.service;

/**
 * 广告行为上报：请求时给出序号，结果、展示、点击、关闭按该序号上报
 */
public interface BHTService {
    enum AdType {
        NATIVE
    }

    int isRequestReport(AdType adType, String adid);

    void isReqResultReport(AdType adType, Integer seqNo, String result);

    void isShowedReport(AdType adType, Integer seqNo);

    void isClickedReport(AdType adType, Integer seqNo);

    void isCloseReport(AdType adType, Integer seqNo);
}
