/*
 * Forwards each tracking call of the TrackService interface to one of four back ends and keeps no
 * state of its own. TrackController handles Umeng start-up, ad and normal events, and Reyun
 * events. TrackAdLogProducer receives the request, response, show, click and close ad logs.
 * TrackStart receives start callbacks, and MobclickAgent receives page timing. Each ad-log call
 * fills the slots its behaviour does not use with fixed defaults, so the producer always receives
 * the same eleven arguments.
 */
package com.elvoria.track.router.service;

import com.elvoria.gameadapter.api.JCADInfo;
import com.elvoria.router.service.TrackService;
import com.elvoria.track.TrackController;
import com.elvoria.track.adlog.producer.TrackAdLogProducer;
import com.elvoria.track.constants.TrackBehavior;
import com.elvoria.track.start.TrackStart;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class TrackServiceImpl implements TrackService {

    @Override
    public void eventInitUmeng() {
        TrackController.initUmeng();
    }

    @Override
    public void upADEvent(String key, JCADInfo info) {
        TrackController.upJinChanADEvent(key, info);
    }

    @Override
    public void upNormalEvent(String key, Map<String, String> valuesMap) {
        TrackController.upJinChanNormalEvent(key, valuesMap);
    }

    @Override
    public void reportRequest(String reqId, String dspName, String sceneType, String adSourceType, int reason, int delay) {
        // A request is logged before any order exists, so rf is 0 and the orderId and ext slots
        // are null; reason and delay pass through unchanged.
        TrackAdLogProducer.INSTANCE.report(
                TrackBehavior.REQUEST,
                reqId,
                dspName,
                sceneType,
                adSourceType,
                0,
                "",
                null,
                null,
                reason,
                delay
        );
    }

    @Override
    public void reportResponse(String reqId, String dspName, String sceneType, String adSourceType, String orderId, String ext, int reason, int delay) {
        // Response is the only behaviour that fills the ext slot after the orderId, which follows
        // the empty id string as for show, click and close.
        TrackAdLogProducer.INSTANCE.report(
                TrackBehavior.RESPONSE,
                reqId,
                dspName,
                sceneType,
                adSourceType,
                0,
                "",
                orderId,
                ext,
                reason,
                delay
        );
    }

    @Override
    public void reportShow(String reqId, String dspName, String sceneType, String adSourceType, int rf, String orderId, int reason, int delay) {
        // Show passes the caller's rf and orderId, and a null ext, just as click and close do.
        TrackAdLogProducer.INSTANCE.report(
                TrackBehavior.SHOW,
                reqId,
                dspName,
                sceneType,
                adSourceType,
                rf,
                "",
                orderId,
                null,
                reason,
                delay);
        // The same orderId then goes to Reyun under the fixed name "event_1", after the ad log
        // call.
        TrackController.upReyunEvent("event_1", orderId);
    }

    @Override
    public void reportClick(String reqId, String dspName, String sceneType, String adSourceType, int rf, String orderId, int reason, int delay) {
        TrackAdLogProducer.INSTANCE.report(
                TrackBehavior.CLICK,
                reqId,
                dspName,
                sceneType,
                adSourceType,
                rf,
                "",
                orderId,
                null,
                reason,
                delay);
        // A click is paired with Reyun "event_2"; close, below, sends no Reyun event at all.
        TrackController.upReyunEvent("event_2", orderId);
    }

    @Override
    public void reportClose(String reqId, String dspName, String sceneType, String adSourceType, int rf, String orderId, int reason, int delay) {
        // Close is logged exactly like show and click, but it has no Reyun counterpart.
        TrackAdLogProducer.INSTANCE.report(
                TrackBehavior.CLOSE,
                reqId,
                dspName,
                sceneType,
                adSourceType,
                rf,
                "",
                orderId,
                null,
                reason,
                delay);
    }

    @Override
    public void reportStartCallback(String orderId) {
        // Only the order id is forwarded; TrackStart decides what the callback carries.
        TrackStart.INSTANCE.sendStartCallback(orderId);
    }

    @Override
    public void reportFragmentOnPageStart(String fragmentName) {
        // Pairs with reportFragmentOnPageEnd by fragment name, so Umeng can match the start and
        // end of one page visit.
        MobclickAgent.onPageStart(fragmentName);
    }

    @Override
    public void reportFragmentOnPageEnd(String fragmentName) {
        MobclickAgent.onPageEnd(fragmentName);
    }

    @Override
    public void reportReyunEvent(String eventId) {
        // Ad-free Reyun events pass an empty string in the slot where show and click pass the
        // order id.
        TrackController.upReyunEvent(eventId, "");
    }
}
