/*
 * Collects ad, monitor and statistics pingbacks from the public send methods and posts them as
 * JSON to the SSP reporting URL. Each send method builds a PingbackPayload from the ad's AdConfig,
 * fills the fields its event needs and hands it to an add method, which files it in one of three
 * in-memory queues keyed by slot. Adding then calls checkFlush (or, for statistics, a size check),
 * and a flush serialises each slot's queue with JSONStringer, posts one URL-encoded request per
 * slot through HttpDispatcher and clears the queue. Inventory pingbacks skip the queues and are
 * posted at once. Queue changes and flushes are synchronized on the single shared instance.
 */
package com.norvabex.sspsdk.ssp.event;

import android.net.Uri;

import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.http.HttpDispatcher;
import com.norvabex.sspsdk.http.Request;
import com.norvabex.sspsdk.http.HttpCallback.ResponseStats;
import com.norvabex.sspsdk.ssp.SspConfig;
import com.norvabex.sspsdk.ssp.ad.AdConfig;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Collects pingback events and posts them in batches.
 */
public final class PingbackSender {
    /**
     * Volatile so the unlocked read in getInstance sees a fully constructed sender once it sees a
     * non-null reference.
     */
    private static volatile PingbackSender sInstance;

    private int adEventCount = 1;
    private int adEventLimit = 5;
    /**
     * monitorEventCount, monitorEventLimit, statisticsCount and statisticsLimit are never assigned
     * after initialisation, so the count-versus-limit checks on them always hold (1 >= 1).
     */
    private int monitorEventCount = 1;
    private int monitorEventLimit = 1;
    private int statisticsCount = 1;
    private int statisticsLimit = 1;

    // first map: keyed by aligned ad index; second map: keyed by ad index
    private Map<Integer, Map<Integer, List<PingbackPayload>>> adEvents;
    /**
     * Slot, then a channel key such as "mixer", "tracking", "adxtracking" or a QXT "p" value; the
     * key becomes a top-level JSON array name in buildMonitorEventsValue.
     */
    private Map<Integer, Map<String, List<PingbackPayload>>> monitorEvents;
    /**
     * Slot to statistics payloads in arrival order.
     */
    private Map<Integer, List<PingbackPayload>> statisticsEvents;

    private PingbackSender() {
        // Outer maps are concurrent; the inner HashMaps and ArrayLists are only created and read
        // inside synchronized methods or the builders they call.
        adEvents = new ConcurrentHashMap<>();
        monitorEvents = new ConcurrentHashMap<>();
        statisticsEvents = new ConcurrentHashMap<>();
    }

    /**
     * Returns an instance of {@link PingbackSender}.
     */
    public static PingbackSender getInstance() {
        // Fast path without locking; the second null check inside the lock stops two threads that
        // both saw null from each creating an instance.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (PingbackSender.class) {
            if (sInstance == null) {
                sInstance = new PingbackSender();
            }
        }
        return sInstance;
    }

    /**
     * Sends pingback of slot request.
     *
     * @param adConfig ssp context.
     */
    public void sendInventoryPingback(AdConfig adConfig) {
        // Checks short-circuit left to right, so tryAcquire is called for every non-null config
        // and a true result alone skips sending; getInvConfig and getAdType are only consulted
        // after it returns false.
        if (adConfig == null
            || adConfig.tryAcquire()
            || adConfig.getInvConfig().isEmpty()
            || AdType.SPLASH.equals(adConfig.getAdType())) {
            Logger.debugAll("ssp_pingback", "send Inventory Pingback: error");
            return;
        }

        PingbackPayload pingback = new PingbackPayload(adConfig);
        pingback.action = PingbackEvent.INVENTORY.action;
        // The inventory config map is written entry by entry into the posted JSON by
        // buildInventoryEventsValue.
        pingback.extraParams = adConfig.getInvConfig();
        pingback.requestId = adConfig.getRequestId();
        // Posted straight away rather than queued, so checkFlush and the counters play no part
        // here.
        post(buildInventoryEventsValue(adConfig.getSlot(), pingback));
    }

    /**
     * Sends pingback of ad data.
     *
     * @param event  pingback event.
     * @param adInfo single ad.
     */
    public void sendAdEvent(PingbackEvent event, AdInfo adInfo) {
        // Without an AdConfig there is no payload base or request id, so the event is dropped.
        AdConfig adConfig = adInfo.getConfig();
        if (adConfig == null) {
            return;
        }

        Logger.debugAll("ssp_pingback", "sendAdEvent: ", event, ", ad: ", adInfo.getAdIndex());

        PingbackPayload pingback = new PingbackPayload(adConfig);
        pingback.action = event.action;
        pingback.requestId = adConfig.getRequestId();
        pingback.orderItemId = adInfo.getOrderItemId();
        pingback.creativeId = adInfo.getCreativeId();
        pingback.requestTime = adInfo.getRequestTime();
        pingback.groupKey = adInfo.getGroupKey(); // as
        pingback.groupIndex = adInfo.getGroupIndex(); // sq
        // eventParam, templateType and customInfo are written as "x", "tt" and "aci" only from the
        // first payload of each ad in buildAdEventsValue.
        pingback.eventParam = adInfo.getEventParam(event);
        pingback.templateType = adInfo.getTemplateType();
        pingback.customInfo = adInfo.getPbCustomInfo();

        // Queued under the full ad index; addAdEvent derives the slot from it.
        addAdEvent(adInfo.getAdIndex(), pingback);
    }

    /**
     * Sends pingback of mixer.
     *
     * @param event       pingback event.
     * @param eventParams mixer event param.
     * @param stats       response stats.
     * @param adConfig    ssp context.
     */
    public void sendMixerEvent(PingbackEvent event, EventParams eventParams, ResponseStats stats,
                               AdConfig adConfig) {
        if (adConfig == null) {
            return;
        }

        Logger.debugAll("ssp_pingback", "sendMixerEvent: ", event, ", msg: ", eventParams.slotName);

        PingbackPayload pingback = new PingbackPayload(adConfig);

        pingback.action = event.action;
        pingback.reason = event.reason;
        pingback.requestId = adConfig.getRequestId();
        // The slot name is URL-encoded here and sent as "em"; post later encodes the whole JSON
        // body again.
        pingback.message = CommonUtils.urlEncode(eventParams.slotName);
        // Retry count and duration come from the HTTP response stats and are written as "rc" and
        // "rd".
        pingback.retryCount = stats.retryCount;
        pingback.requestDuration = stats.duration;
        // Sent as "aci"; slot id and slot-type code are joined as semicolon-separated key:value
        // pairs.
        pingback.customInfo = "sspazId:" + eventParams.slotId + ";sspadt:" + eventParams.slotType.getCode();

        // Filed under the AdConfig slot and key "mixer", so every mixer event for a slot lands in
        // one "mixer" JSON array.
        addMonitorEvent(adConfig.getSlot(), "mixer", pingback);
    }

    /**
     * Sends pingback of trackNotification.
     *
     * @param event        pingback event.
     * @param adInfo       single ad.
     * @param notification track notification.
     */
    public void sendTrackEvent(PingbackEvent event, AdInfo adInfo, Map<StatKey, Object> notification) {
        if (adInfo == null) {
            return;
        }
        AdConfig adConfig = adInfo.getConfig();
        if (adConfig == null) {
            return;
        }
        Logger.debugAll("ssp_pingback", "sendTrackEvent: ", event, ", ad: ", adInfo.getAdIndex());

        Map<String, Object> params = null;
        String key;
        // compareTo compares declaration order, so each range covers one four-constant group of
        // PingbackEvent; for example ADX_TRACKING_TIMEOUT lies between ADX_TRACKING_SUCCESS and
        // ADX_TRACKING_PARAM_ERROR and is filed under "adxtracking". The first two groups accept a
        // null notification.
        if (event.compareTo(PingbackEvent.TRACKING_SUCCESS) >= 0
            && event.compareTo(PingbackEvent.TRACKING_PARAM_ERROR) <= 0) {
            key = "tracking";
        } else if (event.compareTo(PingbackEvent.ADX_TRACKING_SUCCESS) >= 0
            && event.compareTo(PingbackEvent.ADX_TRACKING_PARAM_ERROR) <= 0) {
            key = "adxtracking";
        } else if (event.compareTo(PingbackEvent.QXT_TRACKING_SUCCESS) >= 0
            && event.compareTo(PingbackEvent.QXT_TRACKING_PARAM_ERROR) <= 0) {
            // QXT events need the notification because their key is read from the tracking URL's
            // pingback params.
            if (notification == null) {
                Logger.debugAll("ssp_pingback", "sendTrackEvent: notification is null");
                return;
            }
            // String.valueOf turns a missing URL into the text "null" rather than a null
            // reference.
            String trackingUrl = String.valueOf(notification.get(StatKey.KEY_TRACKING_URL));
            params = adConfig.getPingbackParams(trackingUrl);
            if (params.isEmpty() || params.get("p") == null) {
                Logger.debugAll("ssp_pingback", "sendTrackEvent: param is null", params.get("p"));
                return;
            }
            // The "p" parameter value becomes the monitor key, and the full params map is copied
            // into extraInfo by assembleTrackEvent.
            key = String.valueOf(params.get("p"));
        } else {
            Logger.debugAll("ssp_pingback", "sendTrackEvent: unknown type");
            return;
        }

        PingbackPayload pingback = assembleTrackEvent(event, notification, adInfo, adConfig, params);
        // Keyed by the base id of the ad index, whereas mixer events use adConfig.getSlot().
        addMonitorEvent(CommonUtils.baseIdOf(adInfo.getAdIndex()), key, pingback);
    }

    /**
     * Sends pingback of statistics.
     *
     * @param event    webview event.
     * @param adInfo   ssp ad.
     * @param param    pingback param.
     */
    public void sendStatisticsPingback(PingbackEvent event, AdInfo adInfo, Map<String, String> param) {
        if (adInfo == null) {
            Logger.debugAll("ssp_pingback", "sendStatisticsPingback: adInfo is null");
            return;
        }
        AdConfig adConfig = adInfo.getConfig();
        if (adConfig == null) {
            Logger.debugAll("ssp_pingback", "sendStatisticsPingback: sdk context is null");
            return;
        }
        Logger.debugAll("ssp_pingback", "sendStatisticsPingback: ", event, ", ad: ", adInfo.getAdIndex());

        PingbackPayload pingback = new PingbackPayload(adConfig);
        pingback.action = event.action;
        pingback.reason = event.reason;
        pingback.uniqueKey = adInfo.getUniqueKey();
        // A trailing ";" terminates the event parameter; a null from getEventParam would give
        // "null;".
        pingback.eventParam = adInfo.getEventParam(event) + ";";
        pingback.customInfo = adInfo.getPbCustomInfo();
        pingback.requestId = adConfig.getRequestId();

        // addStatisticsEvent posts right away, since with statisticsLimit at 1 any non-empty
        // statistics map reaches the limit.
        addStatisticsEvent(CommonUtils.baseIdOf(adInfo.getAdIndex()), pingback);
    }

    /**
     * Builds a tracking payload. Request duration goes to requestDuration and request count to
     * retryCount, which appear as "rd" and "rc".
     */
    private PingbackPayload assembleTrackEvent(PingbackEvent event, Map<StatKey, Object> notification, AdInfo adInfo,
                                                AdConfig adConfig, Map<String, Object> params) {
        PingbackPayload pingback = new PingbackPayload(adConfig);

        pingback.action = event.action;
        pingback.reason = event.reason;
        // params is only non-null for QXT events, so only they get extraInfo;
        // buildMonitorEventsValue writes each entry except "q" as its own key.
        if (params != null && !params.isEmpty()) {
            pingback.extraInfo = new HashMap<>();
            pingback.extraInfo.putAll(params);
        }
        if (notification != null) {
            // A non-String tracking URL is logged and skipped, and a bad number gives 0. Fields set
            // before the failure are kept.
            try {
                pingback.requestDuration = CommonUtils.toInt(notification.get(StatKey.KEY_REQUEST_DURATION), 0);
                pingback.retryCount = CommonUtils.toInt(notification.get(StatKey.KEY_REQUEST_COUNT), 0);
                String trackingUrl = (String) notification.get(StatKey.KEY_TRACKING_URL);
                if (!StringUtils.isBlank(trackingUrl)) {
                    // Example: a tracking URL whose query has a=clk gives "tt:clk;"; with no "a"
                    // parameter getQueryParameter returns null and the text becomes "tt:null;".
                    pingback.eventParam = "tt:" + Uri.parse(trackingUrl).getQueryParameter("a") + ";";
                    // Only error events carry a non-empty reason, so the full URL is appended just
                    // for them: TRACKING_TIMEOUT (reason "602") gives "tt:clk;tu:<url>;".
                    if (!event.reason.isEmpty()) {
                        pingback.eventParam += "tu:" + trackingUrl + ";";
                    }
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("assembleTrackEvent():", e);
            }
        }
        // Set after the try block so these fields are present even if reading the notification
        // failed.
        pingback.uniqueKey = adInfo.getUniqueKey();
        pingback.customInfo = adInfo.getPbCustomInfo();
        pingback.requestId = adConfig.getRequestId();

        return pingback;
    }

    private synchronized void addStatisticsEvent(int slot, PingbackPayload pingback) {
        // Map size counts slots, not payloads, so with a limit of 1 the first payload for any slot
        // triggers a flush of every slot.
        List<PingbackPayload> items = statisticsEvents.get(slot);
        if (items == null) {
            items = new ArrayList<>();
            statisticsEvents.put(slot, items);
        }
        items.add(pingback);
        if (statisticsEvents.size() >= statisticsLimit) {
            flushStatisticsEvents();
        }
    }

    private synchronized void addAdEvent(int adId, PingbackPayload pingback) {
        // Ads of one slot share a base id, so they are posted together in one "ad" array.
        int slot = CommonUtils.baseIdOf(adId);
        Map<Integer, List<PingbackPayload>> events = adEvents.get(slot);
        if (events == null) {
            events = new HashMap<>();
            adEvents.put(slot, events);
        }
        List<PingbackPayload> items = events.get(adId);
        if (items == null) {
            items = new ArrayList<>();
            events.put(adId, items);
        }
        items.add(pingback);
        Logger.debugAll("ssp_pingback", "assembleAdEvents(): " + pingback.action);
        // Example: adEventCount starts at 1, so the first four calls raise it to 2, 3, 4 and 5,
        // and the fourth one meets adEventLimit 5 and flushes.
        adEventCount++;
        // checkFlush also flushes the monitor and statistics queues, whose checks always hold.
        checkFlush();
    }

    private synchronized void addMonitorEvent(int slot, String key, PingbackPayload pingback) {
        if (pingback == null) {
            return;
        }
        Map<String, List<PingbackPayload>> map = monitorEvents.get(slot);
        if (map == null) {
            map = new HashMap<>();
            monitorEvents.put(slot, map);
        }
        List<PingbackPayload> items = map.get(key);
        if (items == null) {
            items = new ArrayList<>();
            map.put(key, items);
        }
        items.add(pingback);
        // Monitor events are posted on this call because monitorEventCount and monitorEventLimit
        // are both 1.
        checkFlush();
    }

    // Flushes each queue once its counter reaches its limit.
    private void checkFlush() {
        // Runs inside the caller's lock; the flush methods are synchronized on the same instance,
        // which Java monitors allow re-entering.
        if (adEventCount >= adEventLimit) {
            flushAdEvents();
        }
        if (monitorEventCount >= monitorEventLimit) {
            flushMonitorEvents();
        }
        if (statisticsCount >= statisticsLimit) {
            flushStatisticsEvents();
        }
    }

    /**
     * Sends pingback all data at one time.
     */
    public void flushAll() {
        // Each flush takes the lock separately, so events added from another thread between these
        // calls wait for a later flush.
        flushStatisticsEvents();
        flushAdEvents();
        flushMonitorEvents();
    }

    /**
     * Sends ads pingback and clears it.
     */
    private synchronized void flushAdEvents() {
        if (adEvents.isEmpty()) {
            return;
        }
        // One request per slot; the builder reads adEvents, so clearing must wait until the loop
        // ends.
        for (Integer slot : adEvents.keySet()) {
            String value = buildAdEventsValue(slot);
            post(value);
        }
        // Clears every slot whether or not its post succeeded; post logs and swallows failures.
        adEvents.clear();
    }

    /**
     * Sends monitor pingback and clears it.
     */
    private synchronized void flushMonitorEvents() {
        if (monitorEvents.isEmpty()) {
            return;
        }
        // An exception stops the loop, but clear still runs below, so slots not yet posted are
        // discarded with it.
        try {
            for (Integer slotId : monitorEvents.keySet()) {
                String value = buildMonitorEventsValue(slotId);
                post(value);
            }
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_pingback", "flushMonitorPingback(): ", e);
        }
        monitorEvents.clear();
    }

    /**
     * Sends statistics pingback and clears it.
     */
    private synchronized void flushStatisticsEvents() {
        if (statisticsEvents.isEmpty()) {
            Logger.debugAll("ssp_pingback", "flushStatisticsPingback: is empty.");
            return;
        }
        try {
            for (Integer slot : statisticsEvents.keySet()) {
                String value = buildStatisticsEventsValue(slot);
                post(value);
            }
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_pingback", "flushStatisticsPingback(): ", e);
        }
        statisticsEvents.clear();
    }

    /**
     * Sends pingback data.
     *
     * @param data pingback data.
     */
    private static void post(String data) {
        // Builders return "" when a queue is empty or JSON writing fails, so nothing is sent for
        // them.
        if (StringUtils.isBlank(data)) {
            Logger.debugAll("ssp_pingback", "post data finished. data is empty");
            return;
        }
        try {
            // The JSON body is URL-encoded as a whole and POSTed to the URL from
            // SspConfig.getScp2Url().
            Request request = new Request.Builder()
                    .setUrl(SspConfig.getScp2Url())
                    .setBody(CommonUtils.urlEncode(data))
                    .setMethod("POST").build();
            // Exceptions from building or submitting the request are logged with the data, not
            // thrown.
            HttpDispatcher.getInstance().submit(request);
            Logger.debugAll("ssp_pingback", "post data finished. data: " + data);
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_pingback", "Exception. data: " + data, e);
        }
    }

    private String buildInventoryEventsValue(int slot, PingbackPayload pingback) {
        String value = "";
        try {
            JSONStringer json = new JSONStringer();
            json.object();
            pingback.writeJson(json);

            // Resulting shape: the common fields from writeJson, then "inventory": [{"t": ["s"],
            // the inventory config entries, "rid"}], "s" being INVENTORY.action.
            json.key("inventory").array();
            json.object();
            json.key("t").array();
            json.value(pingback.action);
            json.endArray();

            Map<String, Object> invConfig = pingback.extraParams;
            // An empty config discards the partly written JSON and returns "", which post ignores.
            if (invConfig == null || invConfig.isEmpty()) {
                return "";
            }
            for (Map.Entry<String, Object> entry : invConfig.entrySet()) {
                // Null config values are left out rather than written as JSON null.
                if (entry.getValue() != null) {
                    json.key(entry.getKey()).value(entry.getValue());
                }
            }
            CommonUtils.putJsonValue(json, "rid", pingback.requestId);
            json.endObject();
            json.endArray();

            json.endObject();
            value = json.toString();
        } catch (JSONException e) {
            Logger.errorWithTagAndThrowable("ssp_pingback", "buildInventoryEventsValue(): json error:", e);
        }
        return value;
    }

    /**
     * Builds {"ad": [one object per ad], common fields} for one slot, with the common fields from
     * writeJson of the first payload of the last ad written; HashMap iteration order decides which
     * ad that is.
     */
    private String buildAdEventsValue(int slot) {
        String value = "";
        try {
            Map<Integer, List<PingbackPayload>> events = adEvents.get(slot);
            if (events == null || events.isEmpty()) {
                return "";
            }
            JSONStringer json = new JSONStringer();
            json.object().key("ad");
            json.array();
            PingbackPayload firstEvent = null;
            for (Integer adId : events.keySet()) {
                List<PingbackPayload> items = events.get(adId);
                if (items == null || items.isEmpty()) {
                    continue;
                }
                json.object();
                json.key("t").array();
                // Every queued action of the ad goes into "t", while the other keys come from its
                // first payload; an ad that got CREATIVE_LOADING then CREATIVE_SUCCESS gives "t":
                // ["l", "s"].
                for (PingbackPayload event : items) {
                    json.value(event.action);
                }
                json.endArray();
                firstEvent = items.get(0);
                json.key("sq").value(firstEvent.groupIndex);
                json.key("od").value(firstEvent.orderItemId);
                json.key("ct").value(firstEvent.creativeId);
                json.key("dp").value(firstEvent.requestTime);
                CommonUtils.putJsonValue(json, "x", firstEvent.eventParam);
                CommonUtils.putJsonValue(json, "as", firstEvent.groupKey);
                CommonUtils.putJsonValue(json, "rid", firstEvent.requestId);
                CommonUtils.putJsonValue(json, "tt", firstEvent.templateType);
                CommonUtils.putJsonValue(json, "aci", firstEvent.customInfo);

                json.endObject();
            }
            json.endArray();
            // If every list was empty, firstEvent is null and "" is returned, so nothing is posted
            // for the slot.
            if (firstEvent != null) {
                firstEvent.writeJson(json);
                json.endObject();
                value = json.toString();
            } else {
                json.endObject();
            }
        } catch (JSONException e) {
            Logger.errorWithTagAndThrowable("ssp_pingback", "buildAdEventsValue(): json error:", e);
        }
        return value;
    }

    /**
     * Builds one JSON object whose keys are the channel keys, each holding an array of event
     * objects, plus common fields written by the last payload seen.
     */
    private String buildMonitorEventsValue(int slot) {
        String value = "";
        try {
            Map<String, List<PingbackPayload>> events = monitorEvents.get(slot);
            if (events == null || events.isEmpty()) {
                return "";
            }
            JSONStringer json = new JSONStringer();
            json.object();
            PingbackPayload firstEvent = null;
            for (String type : events.keySet()) {
                List<PingbackPayload> items = events.get(type);
                if (items == null || items.isEmpty()) {
                    continue;
                }
                json.key(type).array();
                for (PingbackPayload event : items) {
                    // Despite its name, firstEvent ends as the last payload written, and its
                    // writeJson supplies the top-level common fields.
                    firstEvent = event;
                    json.object();
                    json.key("t").array();
                    json.value(event.action);
                    json.endArray();

                    json.key("rd").value(event.requestDuration);
                    json.key("rc").value(event.retryCount);

                    // Unlike ad events, every payload writes its own fields, so each event keeps
                    // its own reason, message and request id.
                    CommonUtils.putJsonValue(json, "ec", event.reason);
                    CommonUtils.putJsonValue(json, "em", event.message);
                    CommonUtils.putJsonValue(json, "ai", event.uniqueKey);
                    CommonUtils.putJsonValue(json, "rid", event.requestId);
                    CommonUtils.putJsonValue(json, "x", event.eventParam);
                    CommonUtils.putJsonValue(json, "aci", event.customInfo);
                    // Payloads without extraInfo, which is all but QXT tracking, are closed here.
                    if (event.extraInfo == null) {
                        json.endObject();
                        continue;
                    }
                    for (Map.Entry<String, Object> entry : event.extraInfo.entrySet()) {
                        // The "q" entry and null values are skipped; other params become keys of
                        // the event object.
                        if (!"q".equals(entry.getKey()) && entry.getValue() != null) {
                            json.key(entry.getKey()).value(entry.getValue());
                        }
                    }
                    json.endObject();
                }
                json.endArray();
            }
            if (firstEvent != null) {
                firstEvent.writeJson(json);
                json.endObject();
                value = json.toString();
            } else {
                json.endObject();
            }
        } catch (JSONException e) {
            // JSON errors are only logged at debug level here, and "" is returned.
            Logger.debugAll("ssp_pingback", "buildMonitorEventsValue(): json error:", e);
        }
        return value;
    }

    /**
     * Builds {"statistics": [one object per payload], common fields}, the common fields coming
     * from the last payload in the list.
     */
    private String buildStatisticsEventsValue(int slot) {
        Logger.debug("buildStatisticsEventsValue");
        String value = "";
        try {
            List<PingbackPayload> events = statisticsEvents.get(slot);
            if (events == null || events.isEmpty()) {
                return "";
            }
            JSONStringer json = new JSONStringer();
            json.object();
            json.key("statistics").array();
            PingbackPayload firstEvent = null;
            for (PingbackPayload event : events) {
                firstEvent = event;
                json.object();
                json.key("t").array();
                json.value(event.action);
                json.endArray();

                json.key("rd").value(event.requestDuration);

                CommonUtils.putJsonValue(json, "ec", event.reason);
                CommonUtils.putJsonValue(json, "ai", event.uniqueKey);
                CommonUtils.putJsonValue(json, "x", event.eventParam);
                CommonUtils.putJsonValue(json, "rid", event.requestId);
                CommonUtils.putJsonValue(json, "em", event.message);
                CommonUtils.putJsonValue(json, "aci", event.customInfo);

                json.endObject();
            }
            json.endArray();
            // A null or empty list returns early above, so the loop always sets firstEvent before
            // this check.
            if (firstEvent != null) {
                firstEvent.writeJson(json);
                json.endObject();
                value = json.toString();
            } else {
                json.endObject();
            }
        } catch (JSONException e) {
            Logger.errorWithTagAndThrowable("ssp_pingback", "buildStatisticsEventsValue(): json error:", e);
        }
        return value;
    }

}
