/*
 * Analytics calls. The report family carries one ad request's fields: request id, DSP name, scene
 * type, ad source type, reason and delay. The response report adds orderId and ext; show, click
 * and close add rf and orderId. These are the same fields TrackAdLogProducer.report takes. The
 * fragment calls come as a start and end pair per fragment name.
 */
package com.elvoria.router.service;

import com.elvoria.gameadapter.api.JCADInfo;

import java.util.Map;

/**
 * 统计服务：普通事件、广告事件与广告行为日志
 */
public interface TrackService {
    void eventInitUmeng();

    void upADEvent(String key, JCADInfo info);

    void upNormalEvent(String key, Map<String, String> valuesMap);

    void reportRequest(String reqId, String dspName, String sceneType, String adSourceType, int reason, int delay);

    void reportResponse(String reqId, String dspName, String sceneType, String adSourceType, String orderId, String ext, int reason, int delay);

    void reportShow(String reqId, String dspName, String sceneType, String adSourceType, int rf, String orderId, int reason, int delay);

    void reportClick(String reqId, String dspName, String sceneType, String adSourceType, int rf, String orderId, int reason, int delay);

    void reportClose(String reqId, String dspName, String sceneType, String adSourceType, int rf, String orderId, int reason, int delay);

    void reportStartCallback(String orderId);

    void reportFragmentOnPageStart(String fragmentName);

    void reportFragmentOnPageEnd(String fragmentName);

    void reportReyunEvent(String eventId);
}
