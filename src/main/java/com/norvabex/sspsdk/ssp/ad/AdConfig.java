/*
 * Holds the per-request settings that AdInfo and other ad code read: slot position, render and
 * request ids, network type, ad type and pingback settings. parsePingbackConfig fills the maps and
 * JSON objects from one response object, and takes the client IP and server time from its
 * "cupidExtras" child. getPingbackParams and hasQxtParam pick a per-URL entry from the "pc" object
 * by matching the request URL against its keys as prefixes. tryAcquire and the ready flag let
 * callers gate initialization so it is attempted only once.
 */
package com.norvabex.sspsdk.ssp.ad;

import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 描述: 广告数据模型
 */
public class AdConfig {
    /**
     * Stays empty when the response has no "cupidExtras" object.
     */
    private String clientIp = "";
    private int position = -1; // 广告位索引
    private int networkType;
    /**
     * Starts as an empty map so getInvConfig is non-null before parsing; parsePingbackConfig then
     * replaces it with whatever CommonUtils.jsonToMap returns for "inv".
     */
    private Map<String, Object> invConfig;
    private Map<String, Object> pbpConfig;
    private long serverTime;
    private JSONObject pingbackConfig;
    private JSONObject sbpConfig;
    private JSONObject smpConfig;
    private AdType adType = AdType.UNKNOW;
    /**
     * An AtomicBoolean makes the check-and-set in tryAcquire one atomic step, so exactly one of
     * several concurrent callers sees false.
     */
    private AtomicBoolean tryFlag = new AtomicBoolean(false); // 尝试标记
    private boolean ready = false; // 是否可用
    private String requestId;
    private String renderId;

    public AdConfig(String renderId, String requestId, int position) {
        invConfig = new HashMap<>(0);
        this.renderId = renderId;
        this.requestId = requestId;
        this.position = position;
    }

    /**
     * Replaces the constructor's requestId with the response's "requestId". optString gives an
     * empty string when that key is missing, so the earlier id is lost in that case. Missing "pc",
     * "sbp" or "smp" leave those fields null, and the URL lookups treat a null "pc" as no config.
     */
    public void parsePingbackConfig(JSONObject data) {
        pingbackConfig = data.optJSONObject("pc");
        pbpConfig = CommonUtils.jsonToMap(data.optJSONObject("pbp"));
        requestId = data.optString("requestId");
        invConfig = CommonUtils.jsonToMap(data.optJSONObject("inv"));
        sbpConfig = data.optJSONObject("sbp");
        smpConfig = data.optJSONObject("smp");

        JSONObject extras = data.optJSONObject("cupidExtras");
        parseServerInfo(extras);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    boolean isReady() {
        return ready;
    }

    /**
     * 获取三方监测参数
     *
     * @param requestUrl 请求地址
     */
    public Map<String, Object> getPingbackParams(String requestUrl) {
        // A blank URL or a missing "pc" object returns a fresh empty map rather than null.
        if (StringUtils.isBlank(requestUrl) || pingbackConfig == null) {
            return new HashMap<>(0);
        }

        Iterator<String> it = pingbackConfig.keys();
        JSONObject config = null;
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            if (requestUrl.startsWith(key)) {
                config = pingbackConfig.optJSONObject(key);
                break;
            }
        }

        return CommonUtils.jsonToMap(config);
    }

    /**
     * Does the same prefix lookup as getPingbackParams but returns only one string field of the
     * matched entry. Any exception during the lookup is logged and yields "".
     */
    private String getPbpValue(String requestUrl, String name) {
        if (StringUtils.isBlank(requestUrl) || pingbackConfig == null) {
            Logger.debug("getThirdPingbackParams: pingbackConfig is null");
            return "";
        }

        try {
            Iterator<String> it = pingbackConfig.keys();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                if (requestUrl.startsWith(key)) {
                    JSONObject obj = pingbackConfig.optJSONObject(key);
                    // A matching key whose value is not a JSON object gives "".
                    return obj != null ? obj.optString(name) : "";
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("getPbpValue(): ", e);
        }

        return "";
    }

    private void parseServerInfo(JSONObject serverInfo) {
        if (serverInfo == null) return;

        clientIp = serverInfo.optString("clientIp");
        serverTime = serverInfo.optLong("serverTime");
    }

    public int getSlot() {
        return position;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getNetworkType() {
        return networkType;
    }

    /**
     * True only when the matched "pc" entry's "p" field equals "qxt". No match, a blank URL or a
     * missing config all give false.
     */
    public boolean hasQxtParam(String url) {
        return "qxt".equals(getPbpValue(url, "p"));
    }

    public String getRenderId() {
        return renderId;
    }


    public Map<String, Object> getPbpConfig() {
        return pbpConfig;
    }

    public Map<String, Object> getInvConfig() {
        return invConfig;
    }

    public String getClientIp() {
        return clientIp;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    /**
     * 广告初始化锁，保证只被尝试一次
     *
     * @return 是否有尝试标记-true:表示已经尝试过；false:表示尚未尝试
     */
    public boolean tryAcquire() {
        // Returns the previous flag value. The first caller gets false and should proceed; every
        // later caller gets true.
        return tryFlag.getAndSet(true);
    }
}
