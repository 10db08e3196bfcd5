/*
 * Parses a decrypted mixer reply into an AdSlot, then copies settings sent by the server into the
 * AdConfig and into the global SspConfig so that later requests use them.
 */
package com.norvabex.sspsdk.ssp.request;

import com.norvabex.sspsdk.ssp.SspConfig;
import com.norvabex.sspsdk.ssp.ad.AdConfig;
import com.norvabex.sspsdk.ssp.ad.AdSlot;

import org.json.JSONArray;
import org.json.JSONObject;

/** 解析服务端响应，更新动态域名 */
class ResponseParser {

    /**
     * The AdSlot is built before applyResponse, so a malformed body or a failing AdSlot
     * constructor throws before any global setting changes.
     */
    static AdSlot parse(String response, AdConfig adConfig) throws Exception {
        JSONObject responseObj = new JSONObject(response);
        AdSlot adSlot = new AdSlot(adConfig, responseObj);
        applyResponse(responseObj, adConfig);
        return adSlot;
    }

    private static void applyResponse(JSONObject jsonResponse, AdConfig adConfig) {
        // org.json opt getters return an empty string, 0 or null for missing keys, so absent
        // fields overwrite earlier values with those defaults; a reply with no ims key, for
        // example, sets an empty dims URL.
        adConfig.setRequestId(jsonResponse.optString("requestId"));
        adConfig.setRenderId(jsonResponse.optString("videoEventId"));
        adConfig.setNetworkType(jsonResponse.optInt("network", 0));

        SspConfig.setDimsUrl(jsonResponse.optString("ims"));
        SspConfig.setTimeouts(jsonResponse.optJSONArray("reqTimeouts"));
        applyUrlConfig(jsonResponse.optJSONObject("urlConfig"));
    }

    private static void applyUrlConfig(JSONObject urlConfig) {
        if (null == urlConfig) {
            return;
        }

        JSONArray mixerArray = urlConfig.optJSONArray("mixer");

        // Only the first entry of the mixer and pingback arrays is used, and a missing or empty
        // array keeps the current URL, unlike the three fields below, which are always set.
        if (null != mixerArray && mixerArray.length() > 0) {
            SspConfig.setMixerUrl(mixerArray.optString(0));
        }

        JSONArray pingbackArray = urlConfig.optJSONArray("pingback");

        if (null != pingbackArray && pingbackArray.length() > 0) {
            SspConfig.setScp2Url(pingbackArray.optString(0));
        }

        SspConfig.setEtxUrl(urlConfig.optString("adxTracking"));
        SspConfig.setTrack2Url(urlConfig.optString("cupidTracking"));
        SspConfig.setDspuUrl(urlConfig.optString("realtimeMixer"));
    }
}
