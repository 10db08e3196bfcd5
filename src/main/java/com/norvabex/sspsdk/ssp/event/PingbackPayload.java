/*
 * Gathers device, app and request identifiers for a pingback. The constructor reads device info
 * and the app id, and, when a config is given, the render id, request id, pingback parameter map
 * and network type. writeJson then merges these into key/value pairs written into the caller's
 * JSONStringer.
 */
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

class PingbackPayload {

    String userId;
    String deviceId;
    String customInfo;
    String networkType;
    String carrier;
    String sdkVersion;
    String appId;
    int requestDuration;
    String groupKey;
    int retryCount;
    String renderId;
    String message;
    String reason;
    String eventParam;
    String uniqueKey;
    String action;
    Map<String, Object> extraParams;
    String roamingNetwork;
    String requestId;
    Map<String, Object> paramsMap;
    int groupIndex;
    long orderItemId;
    long creativeId;
    String templateType;
    long requestTime;

    /**
     * Field initialisers run before the constructor body, so these three values are also read from
     * DeviceInfo at construction; the IMEI is kept only as its MD5 hex.
     */
    private String dimensionHash = CommonUtils.md5Hex(DeviceInfo.getInstance()
            .getImei());
    private String androidId = DeviceInfo.getInstance().getAndroidId();
    private String macAddress = DeviceInfo.getInstance().getMacAddress();
    Map<String, Object> extraInfo;

    PingbackPayload(AdConfig config) {
        userId = DeviceInfo.getInstance().getUniqueId();
        deviceId = DeviceInfo.getInstance().getDeviceId();

        appId = SspConfig.getAppId();
        sdkVersion = "1.2.3";
        carrier = DeviceInfo.getInstance().getCarrier();

        roamingNetwork = DeviceInfo.getInstance().getNetworkType();

        if (config != null) {
            this.renderId = config.getRenderId();
            this.requestId = config.getRequestId();
            this.paramsMap = config.getPbpConfig();
            // With a null config these four fields stay null, and both the parameter map and the
            // network entry are left out when writing.
            this.networkType = "" + config.getNetworkType();
        }
    }

    /**
     * The caller must have an object open in the stringer, since only key/value pairs are written.
     * A JSONException is logged, and the remaining pairs are dropped.
     */
    void writeJson(JSONStringer stringer) {
        try {
            Map<String, Object> map = new HashMap<String, Object>(32);
            if (paramsMap != null) {
                map.putAll(paramsMap);
            }

            // Fixed keys are put after the config parameters, so they replace any parameter with
            // the same name.
            map.put("u", userId);
            map.put("a", deviceId);
            map.put("nw", networkType);
            map.put("e", renderId);

            map.put("sspd", appId);
            map.put("sspt", "1");

            map.put("n", dimensionHash);
            map.put("w", androidId);
            map.put("m", macAddress);

            // The timestamp is taken when the JSON is written, not when the payload is built.
            map.put("s", System.currentTimeMillis());
            map.put("av", sdkVersion);
            map.put("vv", carrier);
            map.put("rnw", roamingNetwork);

            Set<Map.Entry<String, Object>> entries = map.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                // Null values are left out, and HashMap gives the keys no fixed order.
                if (entry.getValue() != null) {
                    stringer.key(entry.getKey()).value(entry.getValue());
                }
            }
        } catch (JSONException e) {
            Logger.errorWithThrowable("toJsonObject(): ", e);
        }
    }

}
