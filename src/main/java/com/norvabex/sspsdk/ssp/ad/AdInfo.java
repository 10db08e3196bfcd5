/*
 * Models one ad inside an AdSlot. parseAd copies fields from a server JSON object and derives the
 * creative URL, millisecond durations, click-through type and tracking URL lists. parseEmptyAd
 * fills only the time position and cupid parameters for a placeholder ad. The ad type comes from
 * the slot's AdConfig at construction and must be set by then, because creative URL selection and
 * impression timing branch on it. Reporting code later reads the impression delay, tracking lists
 * and built parameter maps, and records fired events in bit masks so each is reported only once.
 * getDownloadTunnelData bundles the download settings and tracking URLs into a cached JSON string.
 */
package com.norvabex.sspsdk.ssp.ad;

import android.text.TextUtils;

import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.constants.DeliverType;
import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.ssp.SspConfig;
import com.norvabex.sspsdk.ssp.event.PingbackEvent;
import com.norvabex.sspsdk.ssp.event.TrackingEvent;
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
import org.json.JSONStringer;

/**
 * 描述: 单个广告的数据模型
 */
public final class AdInfo {
    private String adPbCustomInfo; // 广告自定义信息
    private long creativeId;
    private long orderItemId;
    /**
     * The owning slot. The constructor dereferences it, so it must be non-null. It supplies the
     * config, the group key positions and the related ads.
     */
    private AdSlot adGroup = null; // 广告组信息
    private DeliverType deliverType = DeliverType.DELIVER_UNSUPPORTED;
    private ClickThroughType clickThroughType = ClickThroughType.UNKNOWN;
    private AdType adType = AdType.UNKNOW;
    private boolean enabled = true; // 广告是否有效

    private int adIndex = 0; // 广告索引
    private int order = 0;    // 槽位索引
    private int orderItemType = 0;

    /**
     * Like the other durations and billing points below, this holds milliseconds after parsing: a
     * server "duration" of 15 becomes 15000.
     */
    private int duration = 0; // 纯素材时长，不包括导备播放时长
    /**
     * Stays -1 unless parseImpressionTime runs for a ROLL or REWARD ad.
     */
    private int impressionDelay = -1;
    private int skipDuration = 0; // 可跳过时长（毫秒）
    /**
     * Used for non-ROLL/REWARD types when no "billingPoint" object arrives.
     */
    private int playBillingPoint = 5000; // 播放计费点
    private int clickBillingPoint = 0; // 点击计费点
    private int guideShowDuration = 0;
    private int billingClickTimes = 0;
    private int playDuration = 0;
    private int playCount = 0;
    /**
     * Bit sets of fired PingbackEvent codes and TrackingEvent flags, written by markEventFired and
     * markTrackingFired.
     */
    private long firedEvents = 0;
    private long firedTrackings = 0;
    private long lastEventTime = 0;
    private String templateType = "";
    private String creativeType; // 创意材质类型
    private String clickThroughUrl;
    private String creativeUrl = ""; // 素材地址
    private String appName = "";
    private String appIcon = "";
    private String timePosition;
    private String lpSdkUrl; // 落地页地址
    private String cupidEvents;
    private String adxEvents;
    private JSONObject creativeObject = null; // 广告创意数据
    private JSONObject adConfigInfo = null; // 广告物料配置信息
    /**
     * The constructor value is replaced only when the response carries a non-empty
     * "trackingTimeouts" array.
     */
    private int[] trackingTimeouts = null; // 数据上报超时时间
    private String downloadPackageName; // app包名
    private String unusedStringO = null;
    private String unusedStringP = null;
    private String downloadDeepLink;  // deeplink
    private String downloadTunnelData; // 下载透传数据
    private Map<String, Object> cupidParams = null; // Cupid下发埋点参数
    private Map<String, Object> adxParams = null;
    private Map<String, List<String>> thirdPartyTrackings = null; // 第三方监测
    private Map<StatKey, Object> extras = new HashMap<>(); // 统计事件自定义扩展字段
    private boolean videoCreative; // 素材是否是视频

    private int creativeOrientation; // 创意方向
    private int autoPlaySwitch; // 是否自动播放

    private int unusedCounterI = 0;
    private int unusedCounterL = 0;
    private long unusedCounterT = 0;
    private int unusedCounterU = 0;
    private int unusedCounterX = 0;
    private long requestTime = 0;

    private int downloadToolType = 0;
    private int firstDownloadType = 0;

    /**
     * adType is copied from the config once. A later setAdType on the config does not reach this
     * ad, and its creative URL and timing were already derived from the copied value.
     */
    AdInfo(int index, AdSlot adGroup, boolean enabled, int[] timeouts) {
        adIndex = index;
        this.adGroup = adGroup;
        this.enabled = enabled;
        trackingTimeouts = timeouts;

        AdConfig config = adGroup.getConfig();
        if (config != null) {
            adType = config.getAdType();
        }
    }

    /**
     * cupidEvents is set to ",<impression code>,", so buildCupidParams answers only the impression
     * event. context is merged after the JSON fields, so its entries override JSON keys of the
     * same name.
     */
    void parseEmptyAd(JSONObject json, Map<String, Object> context) {
        timePosition = json.optString("w");
        cupidEvents = "," + TrackingEvent.TRACKING_IMPRESSION.getEventCode() + ",";
        cupidParams = CommonUtils.jsonToMap(json);
        cupidParams.putAll(context);

        Logger.debugAll("ssp_AdInfo", "parseEmptyAd: ", adIndex, ", cupid: ", cupidEvents);
    }

    /**
     * Order matters here. creativeObject, templateType and adType must be in place before the
     * three derived fields below, and duration must be final before parseImpressionTime, which
     * parseDuration calls last.
     */
    void parseAd(JSONObject json) {

        order = json.optInt("order");
        timePosition = json.optString("timePosition");
        deliverType = DeliverType.fromCode(json.optInt("deliverType", 0));
        creativeId = json.optLong("creativeId", 0);
        adConfigInfo = json.optJSONObject("adConfigInfo");
        templateType = json.optString("templateType");
        lpSdkUrl = json.optString("lpSdkUrl");
        orderItemType = json.optInt("orderItemType");
        adPbCustomInfo = json.optString("adPbCustomInfo");
        creativeType = json.optString("creativeType");
        orderItemId = json.optLong("orderItemId");
        creativeObject = json.optJSONObject("creativeObject");
        billingClickTimes = json.optInt("billingClickTimes");
        // Converts seconds to milliseconds; a missing key gives 0.
        guideShowDuration = 1000 * json.optInt("guideShowDuration", 0);
        downloadToolType = json.optInt("downloadToolType", 0);
        firstDownloadType = json.optInt("firstDownloadType", 0);
        downloadPackageName = json.optString("downloadPackageName");
        downloadDeepLink = json.optString("downloadDeepLink");
        // A missing key defaults to 1, which isAutoPlay treats as on. creativeOrientation likewise
        // defaults to 1.
        autoPlaySwitch = json.optInt("autoPlaySwitch", 1);
        creativeOrientation = json.optInt("creativeOrientation", 1);

        creativeUrl = parseCreativeUrl();
        appName = parseAppName();
        appIcon = parseAppIcon();

        parseClickThrough(json);
        parseDuration(json);
        parseTrackings(json);
        parsePlatformTracking(json);
        parseTrackingTimeouts(json.optJSONArray("trackingTimeouts"));

        Logger.debugAll("iad_ad", "parseAd: creative url: ", creativeUrl);

        if (StringUtils.isBlank(creativeUrl)) {
            Logger.debugAll("ssp_AdInfo", "parseAd: error " + creativeId + "; " + orderItemId + ";" + creativeObject);
        }
    }

    /**
     * Falls back to the creative's "account" when "appName" is blank. It also writes the field
     * directly, and parseAd then writes the same value again.
     */
    private String parseAppName() {
        appName = getCreativeObject().optString("appName");
        if (StringUtils.isBlank(appName)) {
            appName = getCreativeObject().optString("account");
        }

        return appName;
    }

    /**
     * Falls back to "portrait", then keeps the URL only if validateImageUrl accepts its extension.
     */
    private String parseAppIcon() {
        appIcon = getCreativeObject().optString("appIcon");
        if (StringUtils.isBlank(appIcon)) {
            appIcon = getCreativeObject().optString("portrait");
        }

        return validateImageUrl(appIcon);
    }

    private String validateImageUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }

        // The lowercased extension must appear inside the string ".png.jpeg.jpg". For example,
        // "x/a.JPG" passes as "jpg" and "x/a.gif" gives "".
        if (!".png.jpeg.jpg".contains(StringUtils.getFileExtension(url).toLowerCase())) {
            Logger.debugAll("ssp_AdInfo", "illegal image url");
            return "";
        }

        return url;
    }

    private void parseClickThrough(JSONObject json) {
        clickThroughUrl = json.optString("clickThroughUrl");
        clickThroughType = ClickThroughType.fromCode(json.optString("clickThroughType", "0"));
        // A DEFAULT type with no URL is downgraded to UNKNOWN.
        if (ClickThroughType.DEFAULT == clickThroughType && clickThroughUrl.isEmpty()) {
            clickThroughType = ClickThroughType.UNKNOWN;
        }
    }

    /**
     * The top-level "duration" in seconds is overridden by the creative's own "duration" when that
     * is positive. For example, 15 and 30 give 30000, while 15 and a missing creative value give
     * 15000.
     */
    private void parseDuration(JSONObject json) {
        this.duration = json.optInt("duration", 0) * 1000;

        if (creativeObject != null) {
            int creativeDuration = creativeObject.optInt("duration", -1);
            if (creativeDuration > 0) {
                this.duration = 1000 * creativeDuration;
            }
        }

        parseSkipTime(json);
        parseImpressionTime(json);
    }

    private void parseSkipTime(JSONObject json) {
        // Defaults to 5 seconds when the key is missing or negative. Zero is kept as 0.
        int skipTime = json.optInt("skipTime", 5);
        if (skipTime < 0) {
            skipTime = 5;
        }

        skipDuration = 1000 * skipTime;
    }

    /**
     * 解析导播轮贴图片曝光点
     */
    private void parseImpressionTime(JSONObject json) {
        // ROLL and REWARD ads start at half the duration. "impressionTime" may be seconds, e.g.
        // "3" gives 3000, or a percentage of duration, e.g. "25%" with 20000 gives 5000. Negative
        // values keep the half default, and unparseable text resets it to half.
        if (AdType.ROLL.equals(adType) || AdType.REWARD.equals(adType)) {
            impressionDelay = duration / 2;
            String impressionTime = json.optString("impressionTime");
            if (StringUtils.isBlank(impressionTime)) {
                return;
            }
            try {
                if (!impressionTime.contains("%")) {
// 秒数表示
                    int seconds = Integer.parseInt(impressionTime);
                    if (seconds >= 0) {
                        impressionDelay = seconds * 1000;
                    }
                } else {
// 百分比表示
                    int ratio = Integer.parseInt(impressionTime.replace("%", ""));
                    if (ratio >= 0) {
                        impressionDelay = duration * ratio / 100;
                    }
                }
            } catch (Exception e) {
                impressionDelay = duration / 2;
            }
        } else {
JSONObject billingPointConfig = json.optJSONObject("billingPoint");
            if (billingPointConfig != null) {
                // Seconds from "ap" and "cp", defaulting to 5 and 0 when the object exists but the
                // key does not. Without the object, the field defaults of 5000 and 0 stay.
                playBillingPoint = billingPointConfig.optInt("ap", 5) * 1000;
                clickBillingPoint = billingPointConfig.optInt("cp", 0) * 1000;
            }
        }
    }

    /**
     * The impression and click lists are always stored, possibly empty. Each "eventTracking"
     * entry's URLs are appended to an existing list with the same event name or stored as a new
     * one. So an entry named like the impression event extends the list from "impressionTracking".
     */
    private void parseTrackings(JSONObject json) {
        thirdPartyTrackings = new HashMap<>();
        thirdPartyTrackings.put(TrackingEvent.TRACKING_IMPRESSION.getEventName(), parseTrackingList(json.optJSONObject("impressionTracking")));
        thirdPartyTrackings.put(TrackingEvent.TRACKING_CLICK.getEventName(), parseTrackingList(json.optJSONObject("clickTracking")));

        JSONArray events = json.optJSONArray("eventTracking");
        if (events == null) {
            Logger.debugAll("ssp_AdInfo", "parseThirdPartyTrackings: events tracking is null");
            return;
        }

        int size = events.length();
        for (int i = 0; i < size; i++) {
            JSONObject event = events.optJSONObject(i);
            JSONArray tracks = event.optJSONArray("tracking");
            // Entries without a "tracking" array are skipped and add no key.
            if (tracks == null) {
                continue;
            }

            List<String> trackings = new ArrayList<>();
            for (int j = 0; j < tracks.length(); j++) {
                trackings.add(tracks.optString(j));
            }

            String eventName = event.optString("event");
            List<String> thirdPartyUrls = thirdPartyTrackings.get(eventName);
            if (thirdPartyUrls == null) {
                thirdPartyTrackings.put(eventName, trackings);
            } else {
                thirdPartyUrls.addAll(trackings);
            }
        }
    }

    /**
     * Returns a new empty list for any missing part, so parseTrackings always stores a non-null
     * list.
     */
    private List<String> parseTrackingList(JSONObject json) {
        List<String> urls = new ArrayList<>();
        if (json == null) {
            return urls;
        }

        JSONArray ar = json.optJSONArray("thirdPartyTracking");
        if (ar == null) {
            return urls;
        }

        int size = ar.length();
        for (int i = 0; i < size; i++) {
            urls.add(ar.optString(i));
        }

        return urls;
    }

    /**
     * 自定义cupid、adx上报事件与参数
     *
     * @param eventJson 上报数据json
     * @param type      类型，cupid or adx
     */
    private void parseEventParams(JSONObject eventJson, String type) {
        // All three of the object, "events" and "params" are required. Otherwise the earlier
        // values stay, which for cupid may be those set by parseEmptyAd.
        if (eventJson == null) {
            return;
        }

        JSONArray events = eventJson.optJSONArray("events");
        if (events == null) {
            return;
        }

        JSONObject params = eventJson.optJSONObject("params");
        if (params == null) {
            return;
        }

        // Any type other than "cupid" fills the adx set.
        if ("cupid".equals(type)) {
            cupidEvents = joinEvents(events);
            cupidParams = CommonUtils.jsonToMap(params);
        } else {
            adxEvents = joinEvents(events);
            adxParams = CommonUtils.jsonToMap(params);
        }
    }

    /**
     * Wraps and separates codes with commas, e.g. [1, 5] gives ",1,5,". The build methods then
     * test for ",5,", which cannot match inside ",15,". An empty array gives "", which matches no
     * code.
     */
    private static String joinEvents(JSONArray events) {
        if (events.length() <= 0) {
            Logger.debugAll("ssp_AdInfo", "setAvailableEvents: events is empty. ", events.toString());
            return "";
        }

        StringBuilder builder = new StringBuilder(",");
        for (int i = 0; i < events.length(); i++) {
            builder.append(events.optString(i));
            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Reads "cupidTracking" and "adxTracking" from one tracking object. A missing parent leaves
     * both sets untouched.
     */
    private void parsePlatformTracking(JSONObject json) {
        JSONObject trackings = json.optJSONObject("iqiyiTracking");
        if (trackings == null) {
            return;
        }

        parseEventParams(trackings.optJSONObject("cupidTracking"), "cupid");
        parseEventParams(trackings.optJSONObject("adxTracking"), "adx");
    }

    /**
     * Only a non-empty array overrides the timeouts passed to the constructor.
     */
    private void parseTrackingTimeouts(JSONArray array) {
        if (array == null || array.length() <= 0) {
            return;
        }

        trackingTimeouts = CommonUtils.jsonToIntArray(array);
    }
    public DeliverType getDeliverType() {
        return deliverType;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 仅在尚未解析到时长时设置时长
     */
    public void setDurationIfAbsent(int duration) {
        // Only fills in when parsing left the duration at zero or below.
        if (this.duration <= 0) {
            this.duration = duration;
        }
    }

    /**
     * 对于可跳过导播和前贴片，动态加上导备播放时长
     *
     * @return 返回广告时长
     */
    public int getTotalDuration() {
        // For example, a duration of 15000 with a guideShowDuration of 3000 gives 18000.
        if (deliverType == DeliverType.DELIVER_SKIPPABLE_PRE_ROLL) {
            return duration + guideShowDuration;
        }

        return duration;
    }

    public int getCreativeOrientation() {
        return creativeOrientation;
    }

    public int getSkipDuration() {
        return skipDuration;
    }

    public int getImpressionDelay() {
        // Other types return playBillingPoint until incrementPlayCount has run once, then
        // clickBillingPoint. With "ap" 5 and "cp" 0 that is 5000, then 0.
        if (AdType.ROLL.equals(adType) || AdType.REWARD.equals(adType)) {
            return impressionDelay;
        } else {
// 其他类型返回播放、点击计费点
            return playCount > 0 ? clickBillingPoint : playBillingPoint;
        }
    }

    public int getBillingClickTimes() {
        return billingClickTimes;
    }

    public int incrementPlayCount() {
        return ++playCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getGuideShowDuration() {
        return guideShowDuration;
    }

    public ClickThroughType getClickThroughType() {
        return clickThroughType;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public JSONObject getCreativeObject() {
        // Never returns null: an absent creative gives an empty object, so optString calls on it
        // yield "".
        return creativeObject == null ? new JSONObject() : creativeObject;
    }

    public int getOrder() {
        return order;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    public String getRenderType() {
        return getCreativeObject().optString("renderType");
    }

    public boolean isPlayableVideo() {
        // videoCreative is set only inside parseCreativeUrl, so this stays false for ads built by
        // parseEmptyAd.
        return videoCreative && !TextUtils.isEmpty(getCreativeUrl());
    }

    /**
     * 按广告类型与模板类型取素材地址
     */
    private String parseCreativeUrl() {
        // Chooses the URL field by ad type, then by template or render type. Video paths set
        // videoCreative and pass the URL through CommonUtils.addPvParam. Any unsupported
        // combination falls through to "".
        if (AdType.ROLL.equals(adType) || AdType.REWARD.equals(adType)) {
            if ("roll".equals(templateType)) {
                videoCreative = true;
                String url = getCreativeObject().optString("m400Url");
                return CommonUtils.addPvParam(url);
            }
        } else if (AdType.BANNER.equals(adType)) {
// 对于banner类型广告，仅支持如下模版
            if ("mobile_flow_new".equals(templateType)) {
// 移动端信息流、内容推广
                return getCreativeObject().optString("url");
            } else if ("mobile_focus".equals(templateType)) {
// 移动端焦点图
                return getCreativeObject().optString("gPhoneUrl");
            } else if ("common_pause".equals(templateType)) {
// 通用暂停
                if (TextUtils.equals("image", getRenderType())
                        || TextUtils.equals("video", getRenderType())) {
                    return getCreativeObject().optString("url");
                }
            } else if ("banner_pic".equals(templateType)) {
// 中插图片模版
                videoCreative = TextUtils.equals("video", getRenderType());
                return getCreativeObject().optString("url");
            } else if ("roll".equals(templateType)) {
// 中插视频模版
                videoCreative = true;
                String url = getCreativeObject().optString("m400Url");
                return CommonUtils.addPvParam(url);
            }
        } else if (AdType.SPLASH.equals(adType)) {
            if (TextUtils.equals("video", getRenderType())) { // 动态开屏
                videoCreative = true;
                String url = getCreativeObject().optString("dynamicUrl");
                return CommonUtils.addPvParam(url);
            } else if (TextUtils.equals("image", getRenderType())) { // 静态开屏
                return getCreativeObject().optString("portraitUrl");
            }

            Logger.debugAll("ssp_AdInfo", "parseCreativeUrl: error splash creative type");
        }

        return "";
    }

    public int getAdIndex() {
        return adIndex;
    }

    public String getUniqueKey() {
        // Joins ad type, request time, order item id, creative id and the template type (or
        // creativeType when the template is blank) with "||".
        String key = adGroup.getAdType() + "||" + requestTime + "||"
                + orderItemId + "||" + creativeId + "||";
        return key + (StringUtils.isBlank(templateType) ? creativeType : templateType);
    }

    public String getGroupKey() {
        // Commas are stripped from each time position. For example, own position "1,2" with group
        // positions "1,2" and "3" gives "<type>:12:12|3". timePosition is non-null after either
        // parse method, because optString never returns null.
        String key = adGroup.getAdType() + ":" + timePosition.replaceAll(",", "") + ":";

        List<String> positions = new ArrayList<>();
        List<AdInfo> ads = adGroup.getAds();
        if (ads != null && !ads.isEmpty()) {
            for( AdInfo ad : ads ){
                positions.add(ad.getTimePosition().replaceAll(",", ""));
            }
        }

        return key + CommonUtils.join(positions, "|");
    }

    public String getTimePosition() {
        return timePosition;
    }

    public int getGroupIndex() {
        // Returns 0 when there is no owning slot.
        return adGroup != null ? adGroup.getPlaceholderValue() : 0;
    }


    public String getPbCustomInfo() {
        return adPbCustomInfo;
    }

    public Long getOrderItemId() {
        return orderItemId;
    }

    public Long getCreativeId() {
        return creativeId;
    }

    public Long getRequestTime() {
        return requestTime;
    }

    public AdConfig getConfig() {
        return adGroup != null ? adGroup.getConfig() : null;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getEventParam(PingbackEvent event) {
        // A click returns the stored ClickArea's label, or "" if none is stored. Play duration
        // returns "pg:" followed by the milliseconds. Every other event returns "".
        if (PingbackEvent.ST_CLICK.equals(event)) {
            ClickArea area = getClickArea();
            if (area != null) {
                return area.getLabel();
            }

        } else if (PingbackEvent.ST_VIDEO_PLAY_DURATION.equals(event)) {
            return "pg:" + playDuration;
        }

        return "";
    }

    public List<String> getTrackingUrls(TrackingEvent event) {
        return thirdPartyTrackings != null ? thirdPartyTrackings.get(event.getEventName()) : null;
    }

    /**
     * Entries whose URL has a "pc" entry marked "qxt" are replaced in the stored list itself with
     * an "eti" query parameter added. Without a config the list is returned as it is.
     */
    private List<String> getThirdPartyTrackingUrls(TrackingEvent event) {
        List<String> thirdTrackings = null;
        if (thirdPartyTrackings != null) {
 thirdTrackings = thirdPartyTrackings.get(event.getEventName());
        }

        if (thirdTrackings == null) {
            return null;
        }

        AdConfig config = getConfig();
        if (config == null) {
            return thirdTrackings;
        }

        for (int i = 0; i < thirdTrackings.size(); i++) {
            String url = thirdTrackings.get(i);
            if (config.hasQxtParam(url)) {
                thirdTrackings.set(i, CommonUtils.appendQueryParam(url, "eti=__CUPID_ETI__"));
            }
        }

        return thirdTrackings;
    }

    public String getExtra(StatKey key) {
        Object v = extras.get(key);
        return v != null ? String.valueOf(v) : "";
    }

    public ClickArea getClickArea() {
        Object o = extras.get(StatKey.KEY_CLICK_AREA);
        // A value of any other type under the click-area key yields null.
        return o == null ? null : o instanceof ClickArea ? (ClickArea) o : null;
    }

    public void putExtras(Map<StatKey, Object> extras) {
        this.extras.putAll(extras);
    }

    public void putExtra(StatKey key, Object value) {
        extras.put(key, value);
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public int getPlayDuration() {
        return playDuration;
    }

    /**
     * 构建自定义参数，cupid
     *
     * @param event 不同事件，其自定义参数不同
     */
    public Map<String, Object> buildCupidParams(TrackingEvent event) {
        // Returns an empty map when there are no cupid params or the event code is not listed in
        // cupidEvents. Otherwise the fixed keys a, cv, sv, r and st are put first and cupidParams
        // is copied over them, so server values with the same keys win.
        Map<String, Object> params = new HashMap<>();
        if (cupidParams == null) {
            return params;
        }

        if (!cupidEvents.contains("," + event.getEventCode() + ",")) {
            return params;
        }

        params.put("a", event.getEventCode());
        params.put("cv", DeviceInfo.getInstance().getCarrier());
        params.put("sv", "1.2.3");

        AdConfig config = getConfig();
        if (config != null) {
            params.put("r", config.getRenderId());
        }
        params.put("st", 0);

        params.putAll(cupidParams);
        return params;
    }

    /**
     * 构建自定义参数，adx
     *
     * @param event 不同事件，其自定义参数不同
     */
    public Map<String, Object> buildAdxParams(TrackingEvent event) {
        // Mirrors buildCupidParams, using adxParams and adxEvents.
        Map<String, Object> params = new HashMap<>();
        if (adxParams == null) {
            return params;
        }

        if (!adxEvents.contains("," + event.getEventCode() + ",")) {
            return params;
        }

        params.put("a", event.getEventCode());
        params.put("cv", DeviceInfo.getInstance().getCarrier());
        params.put("sv", "1.2.3");

        AdConfig config = getConfig();
        if (config != null) {
            params.put("r", config.getRenderId());
        }
        params.put("st", 0);

        params.putAll(adxParams);
        return params;
    }

    public int[] getTrackingTimeouts() {
        return trackingTimeouts;
    }

    /**
     * Synchronized so that concurrent callers get true only once per flag.
     */
    public synchronized boolean markTrackingFired(TrackingEvent event) {
        boolean isFirst = (firedTrackings & event.getFlag()) == 0;
        firedTrackings = firedTrackings | event.getFlag();
        return isFirst;
    }

    public boolean markEventFired(PingbackEvent event) {
        // Returns true only the first time a code is marked since the last resetFiredEvents.
        boolean isFirst = (firedEvents & (1 << event.code)) == 0;
        firedEvents = firedEvents | (1 << event.code);
        return isFirst;
    }

    /**
     * 重置已触发事件
     */
    public void resetFiredEvents() {
        // Clears only the pingback bits; the tracking flags stay set.
        firedEvents = 0;
    }

    public AdType getAdType() {
        return adType;
    }

    public long getLastEventTime() {
        return lastEventTime;
    }

    public void setLastEventTime(long lastEventTime) {
        this.lastEventTime = lastEventTime;
    }

    public boolean isPreRollSkippable() {
        return "roll".equals(templateType) ||
                DeliverType.DELIVER_SKIPPABLE_PRE_ROLL.equals(deliverType);
    }

    public AdSlot getAdGroup() {
        return adGroup;
    }

    /**
     * 同一广告组内的广告
     */
    public List<AdInfo> getRelatedAds() {
        return adGroup.timeSliceAds;
    }

    private List<String> buildCupidUrl(TrackingEvent event) {
        // No params means null, so that tracking source gets no URL list. The "eti" key is added
        // only after the check, so it never makes an empty map look filled.
        Map<String, Object> params = buildCupidParams(event);
        if (params == null || params.isEmpty()) {
            return null;
        }
        params.put("eti", "__CUPID_ETI__");
        List<String> cupidUrls = new ArrayList<>();
        cupidUrls.add(SspConfig.getTrack2Url() + "?" + CommonUtils.toQueryString(params, false));
        return cupidUrls;
    }

    private List<String> buildAdxUrl(TrackingEvent event) {
        Map<String, Object> params = buildAdxParams(event);
        if (params == null || params.isEmpty()) {
            return null;
        }
        params.put("eti", "__CUPID_ETI__");
        List<String> adxUrls = new ArrayList<>();
        adxUrls.add(SspConfig.getEtxUrl() + "?" + CommonUtils.toQueryString(params, false));
        return adxUrls;
    }

    private JSONObject buildTrackingJson(TrackingEvent event) throws JSONException {
        JSONObject trackingJson = new JSONObject();
        trackingJson.putOpt("cupid", CommonUtils.toJsonArray(buildCupidUrl(event)));
        trackingJson.putOpt("thirdParty", CommonUtils.toJsonArray(getThirdPartyTrackingUrls(event)));
        trackingJson.putOpt("adx", CommonUtils.toJsonArray(buildAdxUrl(event)));
        return trackingJson;
    }

    public String getDownloadTunnelData() {
        // The string is cached after the first successful build. A JSONException returns null and
        // leaves the cache empty, so the next call rebuilds it.
        if (!StringUtils.isBlank(downloadTunnelData)) {
            return downloadTunnelData;
        }

        JSONStringer builder = new JSONStringer();
        try {
            builder.object();
            builder.key("downloadToolType").value(downloadToolType);
            builder.key("firstDownloadType").value(firstDownloadType);
            builder.key("downloadPackageName").value(downloadPackageName);
            builder.key("downloadDeepLink").value(downloadDeepLink);
            builder.key(TrackingEvent.TRACKING_DOWNLOAD.getEventName())
                    .value(buildTrackingJson(TrackingEvent.TRACKING_DOWNLOAD));
            builder.key(TrackingEvent.TRACKING_DOWNLOADED.getEventName())
                    .value(buildTrackingJson(TrackingEvent.TRACKING_DOWNLOADED));
            builder.key(TrackingEvent.TRACKING_INSTALLES.getEventName())
                    .value(buildTrackingJson(TrackingEvent.TRACKING_INSTALLES));
            builder.endObject();
            downloadTunnelData = builder.toString();
        } catch (JSONException e) {
            Logger.errorWithTagAndThrowable("iad_ad", "getAdTunnelData(): ", e);
            return null;
        }

        return TextUtils.isEmpty(downloadTunnelData) ? "" : downloadTunnelData;
    }

    public String getButtonTitle() {
        // Without a creative or "buttonTitle", the label depends on whether the click type is
        // DIRECT_DOWNLOAD.
        String buttonTitle = creativeObject != null ? creativeObject.optString("buttonTitle") : null;

        if (StringUtils.isBlank(buttonTitle)) {
            buttonTitle = ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType) ? "立即下载" : "了解详情";
        }

        return buttonTitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否支持自动播放视频
     */
    public boolean isAutoPlay() {
        return autoPlaySwitch == 1;
    }


    public int getDownloadType() {

        // Type 6 is returned only when the package is already installed. Otherwise
        // downloadToolType 0 maps to 1, 1 maps to 2, and larger values are unchanged.
        if (firstDownloadType == 6 && ApkUtils.isPackageInstalled(downloadPackageName)) {
            return firstDownloadType;
        }

        return downloadToolType <= 1 ? downloadToolType + 1 : downloadToolType;
    }
}
