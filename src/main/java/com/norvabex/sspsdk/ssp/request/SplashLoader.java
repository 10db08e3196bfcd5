/*
 * Loads splash ads in two modes and keeps local copies to fall back on. preRequestAd fetches
 * upcoming splash creatives, returns the files to preload and stores both the plain reply and a
 * brief string for each day in LocalStore. requestAd then sends today's brief with a live splash
 * request. If that request fails with the HTTP error code, onError replays the stored reply
 * through the same AdRequest. A failed pre-request may drop today's brief through
 * updateLocalCache.
 */
package com.norvabex.sspsdk.ssp.request;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.component.splash.PreloadCreative;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.storage.LocalStore;
import com.norvabex.sspsdk.http.HttpCallback;
import com.norvabex.sspsdk.http.HttpDispatcher;
import com.norvabex.sspsdk.http.Request;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.ssp.ad.TrackingEntry;
import com.norvabex.sspsdk.ssp.banner.ResultCallback;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashLoader implements RequestCallback {
    /**
     * One timeout entry for live splash requests and two for pre-requests; how the array entries
     * are applied is up to Request.
     */
    private static final int[] splashTimeouts;
    private static final int[] preRequestTimeouts;

    static {
        splashTimeouts = new int[] {1380};
        preRequestTimeouts = new int[] {5000, 10_000};
    }

    /**
     * Set only on the pre-request path of requestAd; the other path hands the caller's callback
     * straight to AdRequest.
     */
    private RequestCallback callback = null;
    /**
     * Kept so onError can replay the local reply through handleResponse with the same slot and
     * eventId.
     */
    private AdRequest request = null;
    /**
     * Becomes true once the local reply is replayed, so a second failure goes straight to the
     * caller instead of trying the fallback again.
     */
    private volatile boolean usingLocalCache = false;
    /**
     * onError only tries the local fallback after requestAd has started a request on this
     * instance.
     */
    private boolean requested = false;

    /** 从本地开屏简要数据中移除当天的记录 */
    static void updateLocalCache() {
        updateLocalResponse();
    }

    public void requestAd(QyAdSlot adSlot, RequestCallback callback) {
        requested = true;
        // Only slots that support pre-request send a brief and get the local fallback.
        if (adSlot.isSupportPreRequest()) {
            Logger.debugAll("ssp_Splash", "requestAd: SupportPreRequest");
            String briefData =
                    LocalStore.getInstance(ContextHolder.getContext()).getString("csabr");

            // The stored brief is a JSON object keyed by date. Today's key, formatted yyyy-MM-dd
            // from the current time, selects the string built by parsePreloadCreative, and a
            // missing entry gives an empty string.
            if (!StringUtils.isBlank(briefData)) {
                try {
                    JSONObject object = new JSONObject(briefData);
                    String dateString =
                            CommonUtils.formatTimestamp(
                                    System.currentTimeMillis(), "yyyy-MM-dd");
                    briefData = object.optString(dateString);
                } catch (JSONException e) {
                    Logger.errorWithTagAndThrowable("ssp_Splash", "requestAd: ", e);
                }
            }

            Logger.debugAll("ssp_Splash", "requestAd: briefAdData: ", briefData);
            // With no brief for today the request sends rm=1 alone; otherwise it sends the brief,
            // which already begins with rm=1&boi=.
            String adRequestExtras = StringUtils.isBlank(briefData) ? "rm=1" : briefData;
            this.callback = callback;
            // Routing the result through this object lets onError try the stored reply before the
            // caller sees a failure.
            request =
                    AdRequest.builder()
                            .callback(this)
                            .slot(adSlot)
                            .requestType(AdType.SPLASH)
                            .extraParams(adRequestExtras)
                            .timeouts(splashTimeouts)
                            .preRequest(true)
                            .build();
            request.load();
        } else {
            // Without pre-request support the caller's callback is used directly and no extra
            // query is sent, so there is no local fallback.
            AdRequest.builder()
                    .callback(callback)
                    .slot(adSlot)
                    .requestType(AdType.SPLASH)
                    .timeouts(splashTimeouts)
                    .preRequest(true)
                    .build()
                    .load();
        }
    }

    /**
     * Sends a splash request marked rm=0 with the longer timeouts. It hands resultCallback the
     * parsed PreloadCreative on success, or null, also through onSuccess, on HTTP failure.
     */
    public static void preRequestAd(
            QyAdSlot adSlot, ResultCallback<PreloadCreative> resultCallback) {
        Logger.debugAll("ssp_Splash", "preRequestAd: ");
        // A fresh eventId for each call keys both the query encryption and the reply decryption.
        String eventId = CommonUtils.newUniqueId(adSlot.getVideoEventId());
        String requestUrl = AdRequest.buildUrl(AdType.SPLASH, adSlot, eventId, "rm=0");
        Request request =
                new Request.Builder()
                        .setMethod("GET")
                        .setTimeouts(preRequestTimeouts)
                        .setUrl(requestUrl)
                        .setCallback(
                                new HttpCallback() {
                                    @Override
                                    public void onSuccess(String response, ResponseStats responseStats) {
                                        String adData = CommonUtils.decrypt(response, eventId);
                                        resultCallback.onSuccess(parsePreloadCreative(adData));
                                    }

                                    @Override
                                    public void onError(int errorCode, ResponseStats responseStats) {
                                        resultCallback.onSuccess(null);
                                        // Any error code other than -4 also removes today's stored
                                        // brief.
                                        if (-4 != errorCode) {
                                            SplashLoader.updateLocalCache();
                                        }
                                    }
                                })
                        .build();
        HttpDispatcher.getInstance().submit(request);
    }

    /**
     * Removes today's entry from the stored brief JSON and writes the rest back. It does nothing
     * when the csalio value is blank, as parseResponse leaves it after each splash reply, or when
     * today has no entry. A blank or invalid csabr throws while parsing and is only logged.
     */
    private static void updateLocalResponse() {
        try {
            String remainingBriefs;
            LocalStore store = LocalStore.getInstance(ContextHolder.getContext());

            if (StringUtils.isBlank(
                    store.getString("csalio"))) {
                return;
            }

            Logger.debugAll("ssp_Splash", "updateLocalResponse: ");
            String briefData =
                    LocalStore.getInstance(ContextHolder.getContext()).getString("csabr");
            JSONObject json = new JSONObject(briefData);
            String key = CommonUtils.formatCurrentDate("yyyy-MM-dd");
            if (!json.has(key)) {
                return;
            }

            json.remove(key);
            remainingBriefs = json.toString();
            Logger.debugAll("ssp_Splash", "updateLocalResponse: ", remainingBriefs);
            LocalStore.getInstance(ContextHolder.getContext()).putString("csabr", remainingBriefs);
        } catch (Throwable e) {
            Logger.errorWithThrowable("updateLocalResponse(): ", e);
        }
    }

    /**
     * Builds the preload list and the daily briefs from the reply. It returns null when adSlots is
     * missing or empty or when anything throws, and in those cases nothing is saved.
     */
    private static PreloadCreative parsePreloadCreative(String adData) {
        try {
            JSONObject response = new JSONObject(adData);
            PreloadCreative preloadCreative = new PreloadCreative();
            JSONObject briefJson = new JSONObject();
            JSONArray adSlots = response.optJSONArray("adSlots");

            if (null != adSlots && adSlots.length() > 0) {
                int adSlotLen = adSlots.length();
                for (int slotIndex = 0; slotIndex < adSlotLen; slotIndex++) {
                    JSONObject slot = adSlots.optJSONObject(slotIndex);
                    JSONArray ads = null;
                    if (null != slot) {
                        ads = slot.optJSONArray("ads");
                    }

                    // Slots without ads are skipped and add no brief for their date.
                    if (null == ads || 0 == ads.length()) {
                        continue;
                    }

                    // The start time is treated as seconds, since it is multiplied by 1000 for the
                    // date key below.
                    long startTime = slot.optLong("orderItemStartTime");
                    long endTime = slot.optLong("orderItemEndTime");
                    int adLen = ads.length();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int adIndex = 0; adIndex < adLen; adIndex++) {
                        JSONObject ad = ads.optJSONObject(adIndex);
                        if (null == ad) {
                            continue;
                        }

                        JSONObject creative = ad.optJSONObject("creativeObject");
                        if (null == creative) {
                            continue;
                        }

                        TrackingEntry entry =
                                new TrackingEntry();
                        entry.startTime = startTime;
                        entry.endTime = endTime;
                        entry.value = creative.optString("renderType");
                        // Image creatives preload the portrait URL; every other render type uses
                        // the dynamic URL with a pv parameter added.
                        if ("image".equals(entry.value)) {
                            entry.key = creative.optString("portraitUrl");
                        } else {
                            entry.key = creative.optString("dynamicUrl");
                            entry.key = CommonUtils.addPvParam(entry.key);
                        }

                        String fileName = StringUtils.getFileNameFromUrl(entry.key);
                        // crn is the file name cut to four characters, so abcdef.jpg gives abcd
                        // while ab.j stays whole.
                        String crn = fileName.length() > 4 ? fileName.substring(0, 4) : fileName;
                        preloadCreative.creatives.add(entry);
                        // Each ad adds one segment, so order item 12 and creative 34 give
                        // ori:12,cra:34,crn:abcd; and the segments run together in ad order.
                        stringBuilder
                                .append("ori:")
                                .append(ad.optString("orderItemId"))
                                .append(",cra:")
                                .append(ad.optString("creativeId"))
                                .append(",crn:")
                                .append(crn)
                                .append(";");
                    }

                    // Slots whose start times fall on the same day share a key, so the later
                    // slot's brief replaces the earlier one.
                    String dateString = CommonUtils.formatTimestamp(startTime * 1000, "yyyy-MM-dd");
                    briefJson.put(
                            dateString,
                            "rm=1&boi=" + CommonUtils.urlEncode(stringBuilder.toString()));
                }
            } else {
                return null;
            }

            // Even when every slot was skipped, the reply and an empty {} brief are still saved,
            // replacing earlier data.
            saveSplashAdData(adData, briefJson.toString());
            return preloadCreative;
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable("ssp_Splash", "getPreLoadCreative: ", e);
            return null;
        }
    }

    /**
     * Writes the plain reply under csar, which onError reads as the fallback body, and the briefs
     * under csabr, which requestAd reads, in one putAll call.
     */
    private static void saveSplashAdData(String adData, String briefData) {
        Logger.debugAll("ssp_Splash", "saveSplashAdData: briefData:", briefData);
        Map<String, String> map = new HashMap<>(2);
        map.put("csar", adData);
        map.put("csabr", briefData);
        LocalStore.getInstance(ContextHolder.getContext()).putAll(map);
    }

    @Override
    public void onSuccess(AdSlot adSlot) {
        Logger.debugAll("ssp_Splash", "onSuccess: SupportPreRequest");
        if (null != callback) {
            callback.onSuccess(adSlot);
        }
    }

    @Override
    public void onError(int errorCode) {
        Logger.debugAll("ssp_Splash", "onSuccess: SupportPreRequest ");
        // Only error 1, the HTTP failure code from AdRequest, on a started request that has not
        // yet been replayed goes to the local copy; every other case is forwarded.
        if (!requested || usingLocalCache || 1 != errorCode) {
            callback.onError(errorCode);
            Logger.debugAll("ssp_Splash", "onSuccess: SupportPreRequest 2");
            return;
        }

        String localData =
                LocalStore.getInstance(ContextHolder.getContext()).getString("csar");
        if (StringUtils.isBlank(localData)) {
            Logger.debugAll("ssp_Splash", "onError: local data is empty");
            if (null != callback) {
                callback.onError(errorCode);
            }
        } else {
            usingLocalCache = true;
            // The stats mark the replay with type 3 and a duration equal to the splash timeout
            // value, for the pingback that parseResponse sends.
            HttpCallback.ResponseStats responseStats = new HttpCallback.ResponseStats();
            responseStats.type = 3;
            responseStats.duration = 1380;
            Logger.debugAll("ssp_Splash", "onError: use local cache");
            // handleResponse skips decryption, which fits because csar holds the reply already
            // decrypted by preRequestAd.
            request.handleResponse(localData, responseStats);
        }
    }
}
