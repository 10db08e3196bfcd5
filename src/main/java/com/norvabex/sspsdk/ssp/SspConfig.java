/*
 * Holds the SDK's process-wide settings in static fields, shared by every caller. init copies the
 * app identity and debug flag. setClientInfo stores user targeting values, keeping each one only
 * if it passes its own check. Most endpoint URLs are resolved lazily in three steps: the in-memory
 * value, then a value persisted in LocalStore, then a built-in default. The setters update memory
 * and, for some keys, the store as well. A failure counter for mixer requests resets the mixer URL
 * to its default after enough failures.
 */
package com.norvabex.sspsdk.ssp;

import com.norvabex.sspsdk.QyClientInfo;
import com.norvabex.sspsdk.QySdkConfig;
import com.norvabex.sspsdk.storage.LocalStore;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SDK configuration include QyClientInfo and SspConfig.
 */
public class SspConfig {

    private static String appId;
    private static String appName;
    /**
     * Starts as an empty string and is replaced only by a non-blank value, so getOaid never
     * returns null.
     */
    private static String oaid = "";
    private static String keyWord;

    private static int userAge;
    private static String userSex;
    private static String longitude;
    private static String latitude;
    private static String dimsUrl;
    private static String etxUrl;
    private static String track2Url;
    private static String mixerUrl;
    private static String dspuUrl;
    private static String scp2Url;
    private static int[] timeouts;
    private static int mixerFailureCount;
    /**
     * Debug is on until init runs, so any logging before init follows the debug setting.
     */
    private static boolean debugMode = true;

    public static void init(final QySdkConfig config) {
        appId = config.getAppId();
        appName = config.getAppName();
        debugMode = config.isDebug();
        // A false flag leaves Logger unchanged; nothing here turns debug logging off once it is
        // on.
        if (debugMode) {
            Logger.enableDebug();
        }
    }

    public static void setClientInfo(QyClientInfo clientInfo) {
        int age = clientInfo.getUserAge();
        // Only ages 1 to 98 are accepted. Any other value keeps the previous age, which is 0 if
        // none was ever set.
        if (age > 0 && age < 99) {
            userAge = age;
        }
        String sex = clientInfo.getUserSex();
        // Only the exact strings "M" or "F" are kept; any other value leaves the stored sex
        // unchanged.
        if ("M".equals(sex) || "F".equals(sex)) {
            userSex = sex;
        }
        String keyword = clientInfo.getKeyWord();
        if (!StringUtils.isBlank(keyword)) {
            keyWord = keyword;
        }
        String oaid = clientInfo.getOaid();
        if (!StringUtils.isBlank(oaid)) {
            SspConfig.oaid = oaid;
        }

        double latitude = clientInfo.getLatitude();
        double longitude = clientInfo.getLongitude();
        // Only upper bounds are checked, and both values are stored together as strings. For
        // example, latitude 30.5 with longitude 200 fails the check, so neither value changes.
        if (latitude <= 180.0 && longitude <= 180.0) {
            SspConfig.latitude = String.valueOf(latitude);
            SspConfig.longitude = String.valueOf(longitude);
        }
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getKeyWord() {
        return keyWord;
    }

    /**
     * The stored value is cached in memory on first read. The built-in default is also cached in
     * memory but is not written to the store.
     */
    public static String getMixerUrl() {
        if (!StringUtils.isBlank(mixerUrl)) {
            return mixerUrl;
        }
        final LocalStore localStore = LocalStore.from(ContextHolder.getContext());
        mixerUrl = localStore.get("dmu");
        if (!StringUtils.isBlank(mixerUrl)) {
            return mixerUrl;
        }
        mixerUrl = "https://ads.example/mixer";
        return mixerUrl;
    }

    public static String getScp2Url() {
        if (!StringUtils.isBlank(scp2Url)) {
            return scp2Url;
        }
        final LocalStore localStore = LocalStore.from(ContextHolder.getContext());
        scp2Url = localStore.get("dpbu");
        if (!StringUtils.isBlank(scp2Url)) {
            return scp2Url;
        }
        scp2Url = "https://stats.example/scp2.gif";
        return scp2Url;
    }

    /**
     * Unlike the mixer URL, the etx URL is never read from LocalStore, and setEtxUrl does not
     * persist it. After a restart it is the default until set again.
     */
    public static String getEtxUrl() {
        if (!StringUtils.isBlank(etxUrl)) {
            return etxUrl;
        }
        etxUrl = "https://ads.example/etx";
        return etxUrl;
    }

    /**
     * Same as getEtxUrl: the track2 URL comes only from memory or the default.
     */
    public static String getTrack2Url() {
        if (!StringUtils.isBlank(track2Url)) {
            return track2Url;
        }
        track2Url = "https://ads.example/track2";
        return track2Url;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getUserSex() {
        return userSex;
    }

    public static int getUserAge() {
        return userAge;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    /**
     * Has no default, so this can return null or blank when nothing is stored. In that case the
     * store is read again on every call.
     */
    public static String getDimsUrl() {
        if (!StringUtils.isBlank(dimsUrl)) {
            return dimsUrl;
        }
        final LocalStore localStore = LocalStore.from(ContextHolder.getContext());
        dimsUrl = localStore.get("dims");
        return dimsUrl;
    }

    /**
     * Parses the stored JSON array once and caches it. For example, a stored "[3000,8000]" gives
     * {3000, 8000}, and entries that are not numbers become 0 through optInt. An empty array or a
     * parse error leads to the {5000, 10000} default, which is kept in memory only.
     */
    public static int[] getTimeouts() {
        if (timeouts != null) {
            return timeouts;
        }
        final LocalStore localStore = LocalStore.from(ContextHolder.getContext());
        String timeoutsStr = localStore.get("dmto");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(timeoutsStr);
            final int len = jsonArray.length();
            if (len > 0) {
                int[] timeouts = new int[len];
                for (int i = 0; i < len; i++) {
                    timeouts[i] = jsonArray.optInt(i);
                }
                SspConfig.timeouts = timeouts;
            }
        } catch (JSONException e) {
            Logger.errorWithThrowable("getTimeout: ", e);
            // Forces the default below, since the cached array is only assigned after the whole
            // parse succeeds.
            timeouts = null;
        }
        if (timeouts != null) {
            return timeouts;
        }
        timeouts = new int[]{5000, 10000};
        return timeouts;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static void setMixerUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        mixerUrl = url;
        LocalStore.from(ContextHolder.getContext()).put("dmu", mixerUrl);
    }

    public static void setDspuUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        dspuUrl = url;
        LocalStore.from(ContextHolder.getContext()).put("dspu", dspuUrl);
    }

    public static void setTrack2Url(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        track2Url = url;
    }

    public static void setEtxUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        etxUrl = url;
    }

    public static void setScp2Url(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        scp2Url = url;
        LocalStore.from(ContextHolder.getContext()).put("dpbu", scp2Url);
    }

    /**
     * Unlike the other setters, this one stores blank or null values too, overwriting any
     * persisted URL.
     */
    public static void setDimsUrl(String url) {
        dimsUrl = url;
        LocalStore.from(ContextHolder.getContext()).put("dims", dimsUrl);
    }

    /**
     * Null or empty input is ignored. The raw JSON text is persisted under the same key
     * getTimeouts reads, so the values survive a restart.
     */
    public static void setTimeouts(JSONArray timeoutsArray) {
        if (timeoutsArray == null || timeoutsArray.length() <= 0) {
            return;
        }
        int[] timeouts = new int[timeoutsArray.length()];
        for (int i = 0; i < timeoutsArray.length(); i++) {
            timeouts[i] = timeoutsArray.optInt(i);
        }
        SspConfig.timeouts = timeouts;
        LocalStore.from(ContextHolder.getContext()).put("dmto", timeoutsArray.toString());
    }

    /**
     * The count lives in memory and goes up on every call until resetMixerFailureCount clears it.
     * On the 20th call, the mixer URL goes back to its default in both memory and the store. The
     * count is zeroed before the map is built, so "0" is what gets stored.
     */
    public static void onMixerRequestFailed() {
        mixerFailureCount++;
        if (mixerFailureCount < 20) {
            return;
        }
        mixerFailureCount = 0;
        mixerUrl = "https://ads.example/mixer";
        Map<String, String> pairs = new HashMap<>(2);
        pairs.put("dmu", "https://ads.example/mixer");
        pairs.put("dmec", mixerFailureCount + "");
        LocalStore.from(ContextHolder.getContext()).putAll(pairs);
    }

    public static void resetMixerFailureCount() {
        // Skips the store write when nothing changed.
        if (mixerFailureCount == 0) {
            return;
        }
        mixerFailureCount = 0;
        LocalStore.from(ContextHolder.getContext()).put("dmec", "0");
    }
}
