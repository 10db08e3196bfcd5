/*
 * Builds tracking requests for an ad over three channels keyed "cupid", "adx" and "thirdParty",
 * sends them, and reports each outcome as a pingback. sendTrackings is the main entry: it takes
 * third-party URLs from the ad, and builds platform URLs from AdInfo parameter maps on configured
 * base URLs. Platform URLs then get macro replacement, an appended eti parameter and a signature.
 * sendTunnelTracking instead reads ready URLs from a JSON payload keyed by event name. Every
 * request goes through the shared HttpDispatcher. For ad-based requests, a callback maps the
 * response text or error type to a per-channel PingbackEvent.
 */
package com.norvabex.sspsdk.ssp.event;

import android.net.Uri;
import android.text.TextUtils;

import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.http.HttpCallback;
import com.norvabex.sspsdk.http.HttpDispatcher;
import com.norvabex.sspsdk.http.Request;
import com.norvabex.sspsdk.ssp.SspConfig;
import com.norvabex.sspsdk.ssp.ad.AdConfig;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.util.ApkUtils;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processing support for various third-party monitoring solutions.
 */
public final class TrackingManager {

    /**
     * Uses double-checked lazy creation. The unlocked fast path reads the volatile field, and the
     * locked block checks for null again, so threads that race still create only one instance. The
     * lock is taken on PingbackSender.class.
     */
    public static TrackingManager getInstance() {
        if (null != instance) return instance;

        synchronized (PingbackSender.class) {
            if (null == instance) instance = new TrackingManager();
        }

        return instance;
    }

    /**
     * Sends third-party URLs first, then cupid, then adx, all inside one try. An exception in an
     * earlier step skips the later channels for this call and is only logged.
     */
    void sendTrackings(TrackingEvent event, AdInfo adInfo) {
        Logger.debugAll("ssp_tracking", "sendTrackings(): ", event.getEventName(), ", ",
                adInfo.getUniqueKey(), ", is empty ad: ", adInfo.isEnabled());

        try {
            sendThirdPartyTrackings(event, adInfo);
            sendPlatformTracking(event, adInfo, "cupid");
            sendPlatformTracking(event, adInfo, "adx");
        } catch (Exception e) {
            Logger.debugAll("ssp_tracking", "sendTrackings: ", e);
        }
    }

    /**
     * Sends only the cupid impression for each time-slice ad, with no adx or third-party request.
     * A null list returns at once, and an empty list sends nothing.
     */
    public void sendEmptyTrackingWithNoAds(AdSlot adSlot) {
        List<AdInfo> adInfoList = adSlot.getTimeSliceAds();
        if (null == adInfoList) return;
        Logger.debugAll("ssp_tracking", "sendEmptyTrackingWithNoAds: ");
        for (AdInfo adInfo : adInfoList) {
            sendPlatformTracking(TrackingEvent.TRACKING_IMPRESSION, adInfo, "cupid");
        }
    }

    /**
     * 通道返回监测。
     *
     * @param event    监测事件。
     * @param jsonData 监测json。
     * @param extras   其他扩展字段。
     */
    void sendTunnelTracking(TrackingEvent event, String jsonData, Map<StatKey, Object> extras) {
        Logger.debugAll("ssp_tracking", "sendTunnelTracking(): event: ", event);
        if (StringUtils.isBlank(jsonData)) {
            Logger.debugAll("ssp_tracking", "sendTunnelTracking: json is empty.");
            return;
        }

        JSONObject data;
        try {
            // Only the object stored under the event's name is used; for TRACKING_CLICK that is
            // the payload's "click" object. A missing key gives null, and the method then returns
            // quietly.
            data = new JSONObject(jsonData).optJSONObject(event.getEventName());
        } catch (JSONException e) {
            Logger.error(e.getMessage());
            return;
        }

        if (null == data) return;
        Logger.debugAll("ssp_tracking", "sendTunnelTracking():", event, ": ", data.toString());

        // Each channel key maps to an array of URL strings, and absent keys are skipped. These
        // requests use a fixed 10000 timeout and no callback, so no pingback reports their
        // outcome.
        String[] keys = new String[]{"cupid", "adx", "thirdParty"};
        for (String platform : keys) {
            JSONArray urls = data.optJSONArray(platform);
            if (null == urls) {
                Logger.debugAll("ssp_tracking", "sendTunnelTracking: ", platform, " is empty.");
                continue;
            }

            for (int i = 0, len = urls.length(); i < len; i++) {
                String trackingStr = urls.optString(i);
                // The eti placeholder is filled before signing or macro replacement. fillEtiParams
                // puts a __CUPID_BCUM__ placeholder into the eti value so that the later step can
                // replace it.
                if (trackingStr.contains("__CUPID_ETI__"))
                    trackingStr = fillEtiParams(trackingStr, extras);

                String url;
                // cupid URLs are signed with the cupid scheme and thirdParty URLs get only
                // timestamp and BCUM macros. Any other key, which here can only be adx, is signed
                // with the adx scheme.
                if ("cupid".equals(platform)) {
                    url = signCupidUrl(trackingStr);
                } else {
                    url = "thirdParty".equals(platform)
                            ? replaceTrackingMacros(trackingStr) : signAdxUrl(trackingStr);
                }

                Request request = new Request.Builder()
                        .setMethod("GET")
                        .setTimeouts(new int[]{10000})
                        .setUrl(url)
                        .build();
                HttpDispatcher.getInstance().submit(request);
            }
        }
    }

    private void sendThirdPartyTrackings(TrackingEvent event, AdInfo adInfo) {
        // The returned URLs have already had all their macros replaced. An ad with no config or no
        // URLs yields an empty list, and nothing is sent.
        List<String> trackingUrls = getThirdPartyTrackingUrls(event, adInfo);
        for (String url : trackingUrls) {
            sendTrackingUrl("thirdParty", url, adInfo);
        }
    }

    private void sendPlatformTracking(TrackingEvent event, AdInfo adInfo, String platform) {
        // Any platform value other than "cupid" uses the adx builder. A null or blank URL, for
        // example when the ad's parameter map is empty, sends nothing.
        String trackingUrl = platform.equals("cupid")
                ? getCupidTrackingUrl(event, adInfo) : getAdxTrackingUrl(event, adInfo);
        if (StringUtils.isBlank(trackingUrl)) {
            Logger.debugAll("ssp_tracking", "sendIqyTracking: url is empty.");
            return;
        }

        sendTrackingUrl(platform, trackingUrl, adInfo);
    }

    private void sendTrackingUrl(String platform, final String url, final AdInfo adInfo) {
        Logger.debugAll("ssp_tracking", "sendTrackingUrl: ", platform, ":", url);
        // Timeouts come from the ad, unlike tunnel requests. The callback fires per request and
        // reports through PingbackSender with the URL, retry count and duration.
        Request request = new Request.Builder()
                .setMethod("GET")
                .setUrl(url)
                .setTimeouts(adInfo.getTrackingTimeouts())
                .setCallback(new HttpCallback() {
                    @Override
                    public void onSuccess(String response, HttpCallback.ResponseStats stat) {
                        Logger.debugAll("ssp_tracking", adInfo.getAdIndex(), ", ", response);
                        // A fresh map is built in each callback, so concurrent requests never
                        // share report state.
                        Map<StatKey, Object> etiMap = new HashMap<>(4);
                        etiMap.put(StatKey.KEY_TRACKING_URL, url);
                        etiMap.put(StatKey.KEY_REQUEST_COUNT, stat.retryCount);
                        etiMap.put(StatKey.KEY_REQUEST_DURATION, stat.duration);

                        if ("cupid".equals(platform)) {
                            // A body that contains "ok" in any letter case counts as success. Any
                            // other body, including an empty one, is reported as a parameter
                            // error.
                            if (response.toLowerCase().contains("ok")) {
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.TRACKING_SUCCESS, adInfo, etiMap);
                            } else {
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.TRACKING_PARAM_ERROR, adInfo, etiMap);
                            }
                        } else if ("thirdParty".equals(platform)) {
                            AdConfig config = adInfo.getConfig();
                            // Only third-party URLs that the config marks through hasQxtParam are
                            // judged by their body. Other third-party URLs are reported as success
                            // for any successful HTTP response.
                            if ((null != config) && config.hasQxtParam(url)) {
                                if (!response.toLowerCase().contains("ok")) {
                                    PingbackSender.getInstance().sendTrackEvent(
                                            PingbackEvent.QXT_TRACKING_PARAM_ERROR, adInfo, etiMap);
                                } else {
                                    PingbackSender.getInstance().sendTrackEvent(
                                            PingbackEvent.QXT_TRACKING_SUCCESS, adInfo, etiMap);
                                }
                            } else {
                                PingbackSender.getInstance().sendTrackEvent(
                                        PingbackEvent.QXT_TRACKING_SUCCESS, adInfo, etiMap);
                            }
                        } else if ("adx".equals(platform)) {
                            if (response.toLowerCase().contains("ok")) {
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.ADX_TRACKING_SUCCESS, adInfo, etiMap);
                            } else {
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.ADX_TRACKING_PARAM_ERROR, adInfo, etiMap);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorType, HttpCallback.ResponseStats stat) {
                        Logger.debugAll("ssp_tracking", adInfo.getAdIndex(), ", error: ", errorType);

                        Map<StatKey, Object> etiMap = new HashMap<>(4);
                        etiMap.put(StatKey.KEY_REQUEST_COUNT, stat.retryCount);
                        etiMap.put(StatKey.KEY_REQUEST_DURATION, stat.duration);
                        etiMap.put(StatKey.KEY_TRACKING_URL, url);

                        // -4 表示请求超时
                        if ("cupid".equals(platform)) {
                            if (errorType == -4) {
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.TRACKING_TIMEOUT, adInfo, etiMap);
                            } else {
                                // Every error type other than -4 is reported as this channel's
                                // HTTP error.
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.TRACKING_HTTP_ERROR, adInfo, etiMap);
                            }
                        } else if ("thirdParty".equals(platform)) {
                            if (errorType == -4) {
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.QXT_TRACKING_TIMEOUT, adInfo, etiMap);
                            } else {
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.QXT_TRACKING_HTTP_ERROR, adInfo, etiMap);
                            }
                        } else if ("adx".equals(platform)) {
                            if (errorType == -4) {
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.ADX_TRACKING_TIMEOUT, adInfo, etiMap);
                            } else {
                                PingbackSender.getInstance().sendTrackEvent(PingbackEvent.ADX_TRACKING_HTTP_ERROR, adInfo, etiMap);
                            }
                        }
                    }
                })
                .build();
        HttpDispatcher.getInstance().submit(request);
    }

    private String getAdxTrackingUrl(TrackingEvent event, AdInfo adInfo) {
        if (null == adInfo) {
            return null;
        }
        Map<String, Object> urlQueries = adInfo.buildAdxParams(event);
        if (null == urlQueries || urlQueries.isEmpty()) {
            return null;
        }
        // The order is fixed: query string on SspConfig.getEtxUrl(), common macros, eti, then
        // signing last. This way the signature reads the final a, v, c, r, d and q values, and it
        // replaces the BCUM placeholder that the eti step added.
        String reqUrl = SspConfig.getEtxUrl() + "?"
                + CommonUtils.toQueryString(urlQueries, false);
        String result = replaceCommonMacros(reqUrl, adInfo, adInfo.getConfig());
        result = appendImpressionParams("adx", result, event, adInfo);
        result = signAdxUrl(result);

        return result;
    }

    private String getCupidTrackingUrl(TrackingEvent event, AdInfo adInfo) {
        if (null == adInfo) {
            Logger.debugAll("ssp_tracking", "getCupidTrackingUrls: adInfo is null");
            return null;
        }

        Map<String, Object> urlParams = adInfo.buildCupidParams(event);
        if (null == urlParams || urlParams.isEmpty()) {
            Logger.debugAll("ssp_tracking", "getCupidTrackingUrls: url is empty.");
            return null;
        }

        // For clicks, cts is the play count, and blt is added only when the billing click count is
        // positive; with billing 0, blt is left out.
        if (TrackingEvent.TRACKING_CLICK.equals(event)) {
            urlParams.put("cts", adInfo.getPlayCount());

            int billingClickTimes = adInfo.getBillingClickTimes();
            if (billingClickTimes > 0)
                urlParams.put("blt", billingClickTimes);
        }

        String queryStr = CommonUtils.toQueryString(urlParams, false);
        String trackingUrl = SspConfig.getTrack2Url() + "?" + queryStr;
        trackingUrl = replaceCommonMacros(trackingUrl, adInfo, adInfo.getConfig());
        trackingUrl = appendImpressionParams("cupid", trackingUrl, event, adInfo);
        // Signing must come after appendImpressionParams, because it replaces the __CUPID_BCUM__
        // placeholder that the eti step put in.
        trackingUrl = signCupidUrl(trackingUrl);

        return trackingUrl;
    }

    private static String signAdxUrl(String urlWithMacros) {
        // Query values are read from the input URL before any change. An absent value appends as
        // the text "null" through StringBuilder, so it still takes part in the hash input.
        Uri uri = Uri.parse(urlWithMacros);
        String a = uri.getQueryParameter("a");
        String v = uri.getQueryParameter("v");
        String c = uri.getQueryParameter("c");
        String r = uri.getQueryParameter("r");
        String d = uri.getQueryParameter("d");
        String q = uri.getQueryParameter("q");
        String ri = uri.getQueryParameter("ri");
        String z = uri.getQueryParameter("z");
        String f = uri.getQueryParameter("f");

        String newUrl;
        // One epoch-second value is used for b, for the s token and for the BCUM hash, so all
        // three agree. The first "b=<old>" is replaced, or b is appended when it is absent.
        long second = System.currentTimeMillis() / 1000L;
        String b = uri.getQueryParameter("b");
        if (!StringUtils.isBlank(b)) {
            newUrl = urlWithMacros.replaceFirst("b=" + b, "b=" + second);
        } else {
            newUrl = urlWithMacros + "&b=" + second;
        }

        StringBuilder sb = new StringBuilder();
        // s is the MD5 hex of a, v, second, c, r, d and q joined in that order, followed by a
        // fixed suffix.
        sb.append(a).append(v).append(second).append(c).append(r).append(d).append(q).append("qax-track");
        String token = CommonUtils.md5Hex(sb.toString());
        // Clearing the builder lets it be reused for the BCUM input without carrying over the
        // token input.
        sb.setLength(0);

        String s = uri.getQueryParameter("s");
        String tmp = "s=" + token;
        if (!StringUtils.isBlank(s)) {
            newUrl = newUrl.replaceFirst("s=" + s, tmp);
        } else {
            newUrl += "&" + tmp;
        }

        String ve = uri.getQueryParameter("ve");
        if (!StringUtils.isBlank(ve)) {
            newUrl = newUrl.replaceFirst("ve=" + ve, "ve=1");
        } else {
            newUrl += "&ve=1";
        }

        // 计算CUPID_BCUM
        tmp = CommonUtils.md5Hex(sb.append(second).append(q).append(ri)
                .append(z).append(a).append(f).toString());

        // Only the first __CUPID_BCUM__ is replaced. Its value is the MD5 of second, q, ri, z, a
        // and f.
        newUrl = newUrl.replaceFirst("__CUPID_BCUM__", tmp);

        return newUrl;
    }

    /**
     * Follows the same steps as signAdxUrl with different inputs. s is the MD5 hex of a, second,
     * c, d and r followed by the literal "cupid". BCUM is the MD5 of second, q, ri, p, a and f. ve
     * is always forced to 1.
     */
    private static String signCupidUrl(String urlWithMacros) {
        Uri uri = Uri.parse(urlWithMacros);
        String a = uri.getQueryParameter("a");
        String d = uri.getQueryParameter("d");
        String r = uri.getQueryParameter("r");
        String c = uri.getQueryParameter("c");
        String ri = uri.getQueryParameter("ri");
        String p = uri.getQueryParameter("p");
        String f = uri.getQueryParameter("f");
        String q = uri.getQueryParameter("q");

        long second = System.currentTimeMillis() / 1000L;
        String newUrl;
        String b = uri.getQueryParameter("b");
        if (!StringUtils.isBlank(b)) {
            newUrl = urlWithMacros.replaceFirst("b=" + b, "b=" + second);
        } else {
            newUrl = urlWithMacros + "&b=" + second;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(a).append(second).append(c).append(d).append(r).append("cupid");
        String token = CommonUtils.md5Hex(sb.toString());
        sb.setLength(0);

        String s = uri.getQueryParameter("s");
        String tmp = "s=" + token;
        if (!StringUtils.isBlank(s)) {
            newUrl = newUrl.replaceFirst("s=" + s, tmp);
        } else {
            newUrl += "&" + tmp;
        }

        String ve = uri.getQueryParameter("ve");
        if (!StringUtils.isBlank(ve)) {
            newUrl = newUrl.replaceFirst("ve=" + ve, "ve=1");
        } else {
            newUrl += "&ve=1";
        }

        // 计算CUPID_BCUM
        tmp = CommonUtils.md5Hex(sb.append(second).append(q).append(ri)
                .append(p).append(a).append(f).toString());

        newUrl = newUrl.replaceFirst("__CUPID_BCUM__", tmp);

        return newUrl;
    }

    /**
     * Each kept URL goes through common macros, then eti for Qxt URLs, then timestamp and BCUM
     * macros, in that order.
     */
    private List<String> getThirdPartyTrackingUrls(TrackingEvent event, AdInfo adInfo) {
        List<String> trackingUrls = new ArrayList<>();
        AdConfig config = adInfo.getConfig();
        if (config == null) {
            Logger.debugAll("ssp_tracking", "getThirdPartyTrackings: sdk context is null.");
            return trackingUrls;
        }

        List<String> rawUrls = adInfo.getTrackingUrls(event);
        if (null == rawUrls || rawUrls.isEmpty()) {
            Logger.debugAll("ssp_tracking", "getThirdPartyTrackings: tracking url is null");
            return trackingUrls;
        }

        for (String url : rawUrls) {
            boolean hasQxtParam = config.hasQxtParam(url);

            // 非QXT监测：计费点击次数小于当前点击次数时跳过该地址
            if (!hasQxtParam && TrackingEvent.TRACKING_CLICK == event
                    && adInfo.getBillingClickTimes() > 0
                    && adInfo.getBillingClickTimes() < adInfo.getPlayCount()) {
                Logger.debugAll("ssp_tracking", "getThirdPartyTrackings: click limit", adInfo.getPlayCount(),
                        ", billing: ", adInfo.getBillingClickTimes());

                // With billing clicks 2 and play count 3, the URL is dropped. With billing clicks
                // 0 the limit is off, and with play count 2 the URL is still sent.
                continue;
            }

            url = replaceCommonMacros(url, adInfo, config);
            // QXT监测：添加曝光相关信息
            if (hasQxtParam) url = appendImpressionParams("thirdParty", url, event, adInfo);
            trackingUrls.add(replaceTrackingMacros(url));
        }

        return trackingUrls;
    }

    /**
     * One millisecond timestamp fills all five macros, including [randnum], and also feeds the
     * BCUM input, so every value in one URL matches.
     */
    private static String replaceTrackingMacros(String url) {
        // 替换时间戳宏
        String timestamp = String.valueOf(System.currentTimeMillis());
        String newUrl = url.replace("__timeStamp__", timestamp)
                .replace("[timestamp]", timestamp)
                .replace("__TS__", timestamp)
                .replace("[randnum]", timestamp)
                .replace("[M_timestamp]", timestamp);
        // BCUM is computed only when the placeholder is present. It uses a, q, p, req and f from
        // the URL after the timestamps have been filled in, and only the first placeholder is
        // replaced.
        if (newUrl.contains("__CUPID_BCUM__")) {
            Uri uri = Uri.parse(newUrl);
            String a = uri.getQueryParameter("a");
            String q = uri.getQueryParameter("q");
            String p = uri.getQueryParameter("p");
            String req = uri.getQueryParameter("req");
            String f = uri.getQueryParameter("f");

            // 计算CUPID_BCUM
            String bcum = CommonUtils.md5Hex(new StringBuilder()
                    .append(timestamp).append(q).append(req)
                    .append(p).append(a).append(f).toString());

            newUrl = newUrl.replaceFirst("__CUPID_BCUM__", bcum);
        }

        return newUrl;
    }

    /**
     * 填入eti参数。
     */
    private String fillEtiParams(String trackingStr, Map<StatKey, Object> extras) {
        // With null extras, only the cks entry goes in; otherwise rak and dw are added from the
        // extras.
        Map<String, Object> urlParams = new HashMap<>(2);
        urlParams.put("cks", "__CUPID_BCUM__");
        if (null != extras) {
            urlParams.put("rak", extras.get(StatKey.KEY_REAL_APK_NAME));
            urlParams.put("dw", extras.get(StatKey.KEY_DOWNLOAD_TYPE));
        }

        // The separators are passed already percent-encoded as %3b and %3a. appendImpressionParams
        // instead builds with ";" and ":" and then encodes the whole string.
        String eti = CommonUtils.buildQueryString(urlParams, "%3b", "%3a", true);

        return trackingStr.replaceFirst("__CUPID_ETI__", eti);
    }

    private String appendImpressionParams(
            String plat, String srcUrl, TrackingEvent event, AdInfo adInfo) {
        // The three area and position macros are replaced with the coordinates recorded in the
        // ad's extras. eti is then always appended with "&".
        srcUrl = srcUrl.replace("__IMP_AREA_X1Y1X2Y2__",
                        adInfo.getExtra(StatKey.KEY_VIEW_COORDINATE))
                .replace("__BUTTON_AREA_X1Y1X2Y2__",
                        adInfo.getExtra(StatKey.KEY_CLICK_VIEW_COORDINATE))
                .replace("__CLICK_POS_XY__",
                        adInfo.getExtra(StatKey.KEY_CLICK_COORDINATE));

        // 拼接eti
        Map<String, Object> urlParams = new HashMap<>(2);
        urlParams.put("cks", "__CUPID_BCUM__");
        // ais and dw are added only for impression and click. ais is "-1" when there is no
        // apkName, "1" if the package is installed, and "0" otherwise. A direct-download ad gets
        // both ais and dw.
        if (TrackingEvent.TRACKING_IMPRESSION.equals(event)
                || TrackingEvent.TRACKING_CLICK.equals(event)) {
            if (ClickThroughType.DEEPLINK.equals(adInfo.getClickThroughType())
                    || ClickThroughType.DIRECT_DOWNLOAD.equals(adInfo.getClickThroughType())) {
                String apk = adInfo.getCreativeObject().optString("apkName");
                if (TextUtils.isEmpty(apk)) {
                    urlParams.put("ais", "-1");
                } else {
                    urlParams.put("ais", ApkUtils.isPackageInstalled(apk) ? "1" : "0");
                }
            }
            if (ClickThroughType.DIRECT_DOWNLOAD.equals(adInfo.getClickThroughType())
                    || ClickThroughType.DEFAULT.equals(adInfo.getClickThroughType())) {
                urlParams.put("dw", adInfo.getDownloadType());
            }
        }

        String eti = CommonUtils.buildQueryString(urlParams, ";", ":", true);
        String etiEnc = CommonUtils.urlEncode(eti);
        return srcUrl + "&eti=" + etiEnc;
    }

    /**
     * 替换用户唯一标识、IP宏、点击区域、点击类型(deepLink改为20001)、播放时间戳(单位s)、trueview类型。
     */
    private String replaceCommonMacros(String url, AdInfo adInfo, AdConfig config) {
        // All three ID macros take the unique ID, while the HCID macro takes the device ID.
        String qyId = DeviceInfo.getInstance().getUniqueId();
        String newUrl = url.replace("[QIYI_ID]", qyId)
                .replace("[QIYI%5fID]", qyId)
                .replace("[IQIYI_FCID]", qyId)
                .replace("[IQIYI_HCID]", DeviceInfo.getInstance().getDeviceId());

        // With a null config, the IP macros are left in the URL as literal text.
        if (null != config) {
            newUrl = newUrl.replace("[M_ADIP]", config.getClientIp())
                    .replace("[M%5fADIP]", config.getClientIp())
                    .replace("__IP__", config.getClientIp());
        }

        ClickArea clickArea = adInfo.getClickArea();
        if (null != clickArea) {
            // CUPID_CLA and CUPID_CCN are replaced as bare substrings wherever they appear in the
            // URL.
            newUrl = newUrl.replace("CUPID_CLA", clickArea.getLabel());
        }
        if (ClickThroughType.DEEPLINK.equals(adInfo.getClickThroughType())) {
            newUrl = newUrl.replace("CUPID_CCN", "20001");
        }

        // The offset is the play duration in milliseconds divided by 1000 with integer division,
        // so 15500 gives "15".
        return newUrl.replace("[IQIYI_OFFSET]", String.valueOf(adInfo.getPlayDuration() / 1000))
                .replace("CUPID_TRS", adInfo.getExtra(StatKey.KEY_TRUEVIEW_TYPE));
    }

    /**
     * Volatile, so the unlocked read in getInstance sees a fully built instance.
     */
    private volatile static TrackingManager instance;
}
