// Stand-in for ThinkingData's ThinkingAnalyticsSDK (cn.thinkingdata.android): keeps the ids, super properties and events
// it is given, in memory, and sends nothing.
package cn.thinkingdata.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final String deviceId = UUID.randomUUID().toString();
    private String distinctId;
    private String accountId;
    private final JSONObject superProperties = new JSONObject();
    /** Each tracked event: #event_name, #distinct_id, #account_id and properties (super properties merged in). */
    private final List<JSONObject> events = new ArrayList<>();

    private ThinkingAnalyticsSDK() {
        this.distinctId = deviceId;
    }

    /** One instance per app id. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(properties, superProperties);
    }

    /**
     * Empty in this stub, so the properties are dropped; ThinkingData records them as user
     * properties that are set only once.
     */
    public void user_setOnce(JSONObject properties) {
    }

    /**
     * Empty here, so nothing is tracked automatically; in ThinkingData this turns on automatic
     * tracking of the listed event types.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        merge(superProperties, merged);
        merge(properties, merged);
        JSONObject event = new JSONObject();
        try {
            event.put("#event_name", eventName);
            event.put("#distinct_id", distinctId);
            event.put("#account_id", accountId);
            event.put("properties", merged);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        events.add(event);
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    public synchronized JSONObject getSuperProperties() {
        return copy(superProperties);
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    private static JSONObject copy(JSONObject from) {
        JSONObject to = new JSONObject();
        merge(from, to);
        return to;
    }

    private static void merge(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.opt(key));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
