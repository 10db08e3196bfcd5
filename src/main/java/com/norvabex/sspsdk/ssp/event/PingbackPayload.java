package com.norvabex.sspsdk.ssp.event;

import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.ssp.SspConfig;
import com.norvabex.sspsdk.ssp.ad.AdConfig;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Snapshot of device and config values, written out as flat keys of a JSON object.
 */
class PingbackPayload {

    String userId;
    String appId;
    String sessionId;
    String networkType;
    String vendorVersion;
    String sdkVersion;
    String sspVersion;
    int errorCode;
    String operator;
    int retryCount;
    String eventName;
    String pageType;
    String pageId;
    String deviceId;
    String requestId;
    String adType;
    Map<String, Object> extraParams;
    String roamingNetwork;
    String slotId;
    Map<String, Object> paramsMap;
    int duration;
    long startTime;
    long endTime;
    String deviceModel;
    long timeout;

    /**
     * These device values are read once, when the instance is built.
     */
    private String dimensionHash = CommonUtils.md5Hex(DeviceInfo.getInstance()
            .getImei());
    private String androidId = DeviceInfo.getInstance().getAndroidId();
    private String macAddress = DeviceInfo.getInstance().getMacAddress();
    Map<String, Object> extraInfo;

    PingbackPayload(AdConfig config) {
        userId = DeviceInfo.getInstance().getUniqueId();
        appId = DeviceInfo.getInstance().getDeviceId();

        sspVersion = SspConfig.getAppId();
        sdkVersion = "1.2.3";
        vendorVersion = DeviceInfo.getInstance().getCarrier();

        roamingNetwork = DeviceInfo.getInstance().getNetworkType();

        // With a null config these fields stay null and are left out of the JSON.
        if (config != null) {
            this.eventName = config.getRenderId();
            this.slotId = config.getRequestId();
            this.paramsMap = config.getPbpConfig();
            this.networkType = "" + config.getSlotIndex();
        }
    }

    void writeJson(JSONStringer stringer) {
        try {
            // paramsMap goes in first, so the fixed keys below overwrite config entries with the
            // same name.
            Map<String, Object> map = new HashMap<String, Object>(32);
            if (paramsMap != null) {
                map.putAll(paramsMap);
            }

            map.put("u", userId);
            map.put("a", appId);
            map.put("nw", networkType);
            map.put("e", eventName);

            map.put("sspd", sspVersion);
            map.put("sspt", "1");

            map.put("n", dimensionHash);
            map.put("w", androidId);
            map.put("m", macAddress);

            // The timestamp is taken when the JSON is written, not when the payload is built.
            map.put("s", System.currentTimeMillis());
            map.put("av", sdkVersion);
            map.put("vv", vendorVersion);
            map.put("rnw", roamingNetwork);

            // Only keys are written. The caller must have opened the object with object() and must
            // close it. HashMap order is unspecified, so key order varies.
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                // Null values are skipped rather than written as JSON null.
                if (entry.getValue() != null) {
                    stringer.key(entry.getKey()).value(entry.getValue());
                }
            }
        } catch (JSONException e) {
            // On a JSON error the stringer may be left partly written.
            Logger.errorWithThrowable("toJsonObject(): ", e);
        }
    }

}
