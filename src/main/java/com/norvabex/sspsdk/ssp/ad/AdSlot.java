/*
 * Builds one ad slot from a server JSON response. The constructor derives a base id from the
 * config's slot and hands the JSON to parseAdSlots, which picks a single ad zone and parses its
 * time-slice placeholders and its playable ads into AdInfo objects. Both lists take ids from the
 * shared adIndex counter, so placeholders are numbered before ads. After parsing, the ads are
 * sorted by order. The highest order, the ad count, the summed durations and, for roll slots, the
 * roll duration are kept for later queries such as isLastPosition.
 */
package com.norvabex.sspsdk.ssp.ad;

import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.constants.DeliverType;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSlot {
    AdConfig config = null;
    /**
     * Set from the chosen zone's "type" field (0 when absent), not from config.getAdType(), which
     * the parsing branches test instead.
     */
    private int adType;
    List<AdInfo> ads = null;
    List<AdInfo> timeSliceAds = null;

    private int baseId = 0;
    private int adCount = 0;
    private int totalDuration = 0;
    private int rollDuration = 0;

    private boolean hasSkippablePreRoll = false;
    @SuppressWarnings("unused")
    private int unusedIndex = 0;

    /**
     * Shared counter incremented before each AdInfo is built in both parseTimeSlices and parseAds,
     * so every AdInfo in the slot gets a distinct index starting at 1.
     */
    private int adIndex = 0;
    /**
     * Order of the last ad after sorting, which is the highest order; stays 0 when no ads were
     * parsed.
     */
    private int lastPosition = 0;
    @SuppressWarnings("unused")
    private String adZoneId = null;

    public int getAdType() {
        return adType;
    }

    public int getAdCount() {
        return adCount;
    }

    public List<AdInfo> getAds() {
        return ads;
    }

    public List<AdInfo> getTimeSliceAds() {
        return timeSliceAds;
    }

    public AdConfig getConfig() {
        return config;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public boolean isLastPosition(int position) {
        return position == lastPosition;
    }

    public int getPlaceholderValue() {
        return 0;
    }

    public AdSlot(AdConfig config, JSONObject jsonObject) {
        this.config = config;
        this.baseId = CommonUtils.toInt(config.getSlot(), 0);
        parseAdSlots(jsonObject);
    }

    private void parseAdSlots(JSONObject jsonObject) {
        JSONArray adZones = jsonObject.optJSONArray("adSlots");
        // A missing or empty adSlots array leaves both lists null and also skips the pingback
        // config parsing below.
        if (adZones == null || adZones.length() <= 0) {
            return;
        }

        // Pingback configuration is parsed from the whole response, before any zone is chosen.
        config.parsePingbackConfig(jsonObject);
        int[] timeouts = CommonUtils.jsonToIntArray(jsonObject.optJSONArray("trackingTimeouts"));
        // 处理开屏广告逻辑
        if (AdType.SPLASH.equals(config.getAdType()) && !config.isReady()) {
            // Order item times are compared in seconds, so the clock is converted from
            // milliseconds.
            long curTimeSec = System.currentTimeMillis() / 1000;
            for (int i = 0, length = adZones.length(); i < length; i++) {
                JSONObject adZone = adZones.optJSONObject(i);
                // optJSONObject gives null for a non-object element, which is skipped.
                if (adZone == null) {
                    continue;
                }
                long startTime = adZone.optLong("orderItemStartTime");
                long endTime = adZone.optLong("orderItemEndTime");
                if (0 == startTime || 0 == endTime || startTime >= endTime) {
                    Logger.error("invalid order start or end time. 1");
                    continue;
                }
                // Only the first zone whose window strictly contains now is parsed. For example,
                // start 1000 and end 2000 with now 1500 parses it, while now 1000 or 2000 moves on
                // to the next zone; if no zone matches, nothing is parsed.
                if (startTime < curTimeSec && curTimeSec < endTime) {
                    parseAdZone(adZone, timeouts);
                    return;
                } else {
                    Logger.error("invalid order start or end time. 2");
                }
            }
        } else {
            // parse ad zones：默认只处理第一个数据
            parseAdZone(adZones.optJSONObject(0), timeouts);
        }
    }

    private void parseAdZone(JSONObject jsonObject, int[] timeouts) {
        if (jsonObject == null || jsonObject.length() <= 0) {
            return;
        }

        this.adZoneId = jsonObject.optString("adZoneId");
        this.adType = jsonObject.optInt("type", 0);

        // Time slices are parsed before ads so they take the lower adIndex values: with two slices
        // and three ads, the slices get 1 and 2 and the ads get 3 to 5.
        parseTimeSlices(jsonObject.optJSONObject("emptyTracking"), timeouts);

        parseAds(jsonObject.optJSONArray("ads"), timeouts);
    }

    private void parseAds(JSONArray jsonArray, int[] timeouts) {
        // A missing array leaves ads null; an empty array gives an empty list with adCount 0.
        if (jsonArray == null || jsonArray.length() < 0) {
            return;
        }

        ads = new ArrayList<>();
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            JSONObject adJson = jsonArray.optJSONObject(i);
            if (adJson == null) {
                continue;
            }

            // The id is CommonUtils.bitwiseOr of the base id and the freshly incremented index;
            // false marks a regular ad, unlike the placeholders built in parseTimeSlices.
            AdInfo adInfo = new AdInfo(CommonUtils.bitwiseOr(baseId, ++adIndex), this, false,
                    timeouts);
            adInfo.parseAd(adJson);
            ads.add(adInfo);

            ++adCount;
            totalDuration += adInfo.getTotalDuration();

            Logger.debugAll("parsePlayableAds", "total duration:", totalDuration,
                    "ad id:", adInfo.getUniqueKey(), ", duration: ", adInfo.getDuration());
        }

        // Sorted ascending by order, so index adCount - 1 holds the highest order used for
        // lastPosition.
        Collections.sort(ads, (ad1, ad2) -> ad1.getOrder() - ad2.getOrder());

        if (adCount > 0) {
            lastPosition = ads.get(adCount - 1).getOrder();
        }

        // Example: durations 15 and 30 followed by a skippable pre-roll with skip duration 5 give
        // a roll duration of 50, and ads after it are not counted.
        if (AdType.ROLL.equals(config.getAdType())) {
            // the roll duration stops at the first skippable pre-roll
            for (AdInfo info : ads) {
                if (DeliverType.DELIVER_SKIPPABLE_PRE_ROLL.equals(info.getDeliverType())) {
                    rollDuration += info.getSkipDuration();
                    hasSkippablePreRoll = true;
                    return;
                }
                rollDuration += info.getDuration();
            }
        }
    }

    private void parseTimeSlices(JSONObject jsonObject, int[] timeouts) {
        if (jsonObject == null) {
            return;
        }

        JSONArray timeSlices = jsonObject.optJSONArray("timeSlices");
        if (timeSlices == null || timeSlices.length() < 0) {
            return;
        }

        timeSliceAds = new ArrayList<>();
        Map<String, Object> pingbackParams = CommonUtils.jsonToMap(jsonObject.optJSONObject("params"));

        JSONArray trackingTimeouts = jsonObject.optJSONArray("trackingTimeouts");
        if (trackingTimeouts != null && trackingTimeouts.length() > 0) {
            // Reassigning the parameter affects only the placeholders; parseAds still receives the
            // caller's top-level timeouts.
            timeouts = CommonUtils.jsonToIntArray(trackingTimeouts);
        }

        for (int i = 0, length = timeSlices.length(); i < length; i++) {
            JSONObject adJson = timeSlices.optJSONObject(i);
            if (adJson == null) {
                continue;
            }

            AdInfo adInfo = new AdInfo(CommonUtils.bitwiseOr(baseId, ++adIndex), this,
                    true, timeouts);
            // Placeholders are built with the flag true and parsed with parseEmptyAd, each
            // receiving the same params map.
            adInfo.parseEmptyAd(adJson, pingbackParams);
            timeSliceAds.add(adInfo);
        }
    }

    public int getRollDuration() {
        return rollDuration;
    }

    public boolean hasSkippablePreRollAd() {
        return hasSkippablePreRoll;
    }
}
