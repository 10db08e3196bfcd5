/*
 * Builds one encrypted ad request to the mixer URL and turns the reply into an AdSlot for a
 * RequestCallback. A Builder sets the slot, type, callback, extra query, timeouts and pre-request
 * flag, and slot() also derives the eventId that keys both the query encryption and the reply
 * decryption. load() builds the URL and submits it with this object as the HTTP callback, so
 * onSuccess decrypts and parses the body while onError reports the failure. Each outcome except a
 * parse exception is sent as a mixer pingback, and the shared mixer failure state in SspConfig is
 * reset or updated. handleResponse lets a body that is already plain text skip the network.
 */
package com.norvabex.sspsdk.ssp.request;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.storage.LocalStore;
import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.http.HttpCallback;
import com.norvabex.sspsdk.http.HttpDispatcher;
import com.norvabex.sspsdk.http.Request;
import com.norvabex.sspsdk.ssp.SspConfig;
import com.norvabex.sspsdk.ssp.ad.AdConfig;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.ssp.event.EventParams;
import com.norvabex.sspsdk.ssp.event.PingbackEvent;
import com.norvabex.sspsdk.ssp.event.PingbackSender;
import com.norvabex.sspsdk.ssp.event.TrackingManager;
import com.norvabex.sspsdk.util.ApkUtils;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/** 请求流程 */
public class AdRequest implements HttpCallback {
    private AdType requestType = null;
    private QyAdSlot slot = null;
    private RequestCallback callback = null;
    /**
     * Copied into AdConfig.setReady when a reply is parsed; handleResponse clears it first, so a
     * reply fed in from local data is parsed as not ready.
     */
    private boolean preRequest = false;

    /**
     * Set by Builder.slot; the same value is sent as rid and is the key for encrypting the query
     * and decrypting the reply.
     */
    private String eventId = ""; // 用于 requestID
    private String extraParams = ""; // 请求参数
    /**
     * Null means load() takes the current SspConfig timeouts, which earlier replies may have
     * replaced through their reqTimeouts field.
     */
    private int[] timeouts = null; // 自定义超时时间

    private AdRequest(Builder builder) {
        this.slot = builder.slot;
        this.callback = builder.callback;
        this.eventId = builder.eventId;
        this.requestType = builder.requestType;
        this.extraParams = builder.extraParams;
        this.timeouts = builder.timeouts;
        this.preRequest = builder.preRequest;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** 开始请求 */
    public void load() {
        if (null == slot || null == callback || null == requestType) {
            Logger.debug("requestAd no build!");
        }

        Logger.debug(slot.getCodeId());
        String requestUrl = buildUrl(requestType, slot, eventId, extraParams);
        if (timeouts == null) {
            timeouts = SspConfig.getTimeouts();
        }

        // Passing this as the callback routes the HTTP outcome to onSuccess or onError below.
        Request request =
                new Request.Builder()
                        .setMethod("GET")
                        .setTimeouts(timeouts)
                        .setUrl(requestUrl)
                        .setCallback(this)
                        .build();
        HttpDispatcher.getInstance().submit(request);
    }

    /**
     * 构造请求 url
     *
     * @param requestType 请求类型
     * @param adSlot 广告参数
     * @param eventId 事件ID
     * @param extraParams 额外请求参数，可为空
     */
    static String buildUrl(
            AdType requestType, QyAdSlot adSlot, String eventId, String extraParams) {
        // One map serves two stages: first the inner query of device, app and slot fields, then,
        // after clear(), the outer query that carries the encrypted inner one.
        Map<String, Object> params = new HashMap<>(64);
        params.put("y", requestType.getCode());
        params.put("azd", adSlot.getCodeId());
        params.put("svid", adSlot.getVideoId());
        params.put("scid", adSlot.getChannelId());
        // Deep-link support sends 1; otherwise the value is an empty string, not 0.
        params.put("sdp", adSlot.isSupportDeepLink() ? 1 : "");
        params.put("a", DeviceInfo.getInstance().getUniqueId());
        params.put("n", DeviceInfo.getInstance().getDeviceId());
        params.put("e", DeviceInfo.getInstance().getCarrier());
        params.put("nw", DeviceInfo.getInstance().getNetworkType());
        params.put("lag", DeviceInfo.getInstance().getLanguageCountry());
        params.put("cpu", DeviceInfo.getInstance().getCpuAbi());
        params.put("imei", CommonUtils.md5Hex(DeviceInfo.getInstance().getImei()));

        String oaid = SspConfig.getOaid();
        // A blank configured OAID is replaced by the placeholder that DeviceInfo supplies, so the
        // key is always present.
        if (StringUtils.isBlank(oaid)) {
            params.put("oaid", DeviceInfo.getInstance().getPlaceholder());
        } else {
            params.put("oaid", oaid);
        }

        params.put("aid", DeviceInfo.getInstance().getAndroidId());
        params.put("mac", DeviceInfo.getInstance().getMacAddress());
        params.put("bl", DeviceInfo.getInstance().getBatteryLevel());
        params.put("m", DeviceInfo.getInstance().getModel());
        params.put("q", DeviceInfo.getInstance().getScreenRatioType());
        params.put("res", DeviceInfo.getInstance().getScreenSize());
        params.put("os", DeviceInfo.getInstance().getOsVersion());
        params.put("an", DeviceInfo.getInstance().getAppPackageName());
        params.put("wn", DeviceInfo.getInstance().getWifiSsid());
        params.put("cpmf", DeviceInfo.getInstance().getBrand());
        params.put("apid", SspConfig.getAppId());
        params.put("age", SspConfig.getUserAge());
        params.put("sex", SspConfig.getUserSex());
        params.put("ims", SspConfig.getDimsUrl());
        params.put("lgt", SspConfig.getLongitude());
        params.put("ltt", SspConfig.getLatitude());
        params.put("v", "0");
        params.put("iiq", ApkUtils.isPackageInstalled("com.qiyi.video") ? 1 : 0);
        params.put("int", SspConfig.getKeyWord());
        params.put("r", "1.2.3");
        params.put("i", "gphone");
        params.put("dpi", DisplayUtils.getDensityDpi(ContextHolder.getContext()));
        // In debug mode tt is "1"; otherwise the key maps to null, and how that is written out is
        // left to toQueryString.
        params.put("tt", SspConfig.isDebug() ? "1" : null);

        // Only these four types add fields; any other AdType sends just the common set. Splash
        // sends the value stored under csalio, which parseResponse blanks after each splash reply.
        if (AdType.SPLASH.equals(requestType)) {
            // 开屏
            params.put("ipre", adSlot.isSupportPreRequest() ? 1 : "");
            params.put(
                    "oris",
                    LocalStore.getInstance(ContextHolder.getContext()).getString("csalio"));
        } else if (AdType.ROLL.equals(requestType)) {
            // 轮播
            params.put("amu", adSlot.getAdDuration());
            params.put("lm", adSlot.getAdCount());
            params.put("ps", 0);
            params.put("ap", "cp");
        } else if (AdType.BANNER.equals(requestType)) {
            // banner
            params.put("lm", 1);
        } else if (AdType.REWARD.equals(requestType)) {
            // 激励
            params.put("lm", 1);
            // Orientation 1 maps to 1; any other value maps to 0.
            params.put("plt", adSlot.getRewardVideoAdOrientation() == 1 ? 1 : 0);
        }

        // Non-blank extraParams are appended unchanged after an ampersand, so rm=1 turns the query
        // into its fields followed by &rm=1; a blank value adds nothing.
        String query =
                CommonUtils.toQueryString(params, true)
                        + (StringUtils.isBlank(extraParams) ? "" : "&" + extraParams);

        // Only the fields below travel as plain query parameters; everything above is sent solely
        // inside ee.
        params.clear();
        params.put("ql", 1);
        params.put("ev", 1);
        params.put("ea", 1);
        params.put("o", adSlot.getVideoEventId());
        params.put("rid", eventId);
        // The inner query is encrypted with eventId as the key, and the same eventId is sent as
        // rid; onSuccess decrypts the reply with it.
        params.put("ee", CommonUtils.encrypt(query, eventId));
        return SspConfig.getMixerUrl() + "?" + CommonUtils.toQueryString(params, true);
    }

    void handleResponse(String response, ResponseStats responseStats) {
        // Serves bodies that are already plain text, such as SplashLoader's stored copy, so no
        // decryption happens; clearing preRequest marks the resulting AdConfig as not ready.
        preRequest = false;
        parseResponse(response, responseStats);
    }

    private void parseResponse(String response, ResponseStats responseStats) {
        // A fresh AdConfig for each reply links the slot's video event id, this request's eventId
        // and a new base id.
        AdConfig adConfig =
                new AdConfig(slot.getVideoEventId(), eventId, CommonUtils.nextBaseId());
        adConfig.setReady(preRequest);
        adConfig.setAdType(requestType);
        try {
            if (AdType.SPLASH.equals(requestType)) {
                // The stored splash value that buildUrl sent is blanked before parsing, so later
                // splash requests send it blank and SplashLoader.updateLocalResponse returns early
                // until it is stored again.
                LocalStore.getInstance(ContextHolder.getContext()).putString("csalio", "");
            }

            AdSlot adSlot = ResponseParser.parse(response, adConfig);
            // A missing slot and a slot with zero ads both report error 3 to the caller before any
            // pingback; only the zero-ad case also fires empty tracking and an inventory pingback.
            if (null == adSlot || adSlot.getAdCount() == 0) {
                notifyError(3);
                if (null == adSlot) {
                    reportEvent(PingbackEvent.MIXER_SUCCESS, "no_slot", responseStats, adConfig);
                } else if (adSlot.getAdCount() == 0) {
                    TrackingManager.getInstance().sendEmptyTrackingWithNoAds(adSlot);
                    PingbackSender.getInstance().sendInventoryPingback(adConfig);
                    reportEvent(PingbackEvent.MIXER_SUCCESS, "no_ad", responseStats, adConfig);
                }
                return;
            }

            notifySuccess(adSlot);
            reportEvent(PingbackEvent.MIXER_SUCCESS, "", responseStats, adConfig);
        } catch (Exception e) {
            Logger.errorWithThrowable("onSuccess: ", e);
            notifyError(2);
        }
    }

    private void reportEvent(PingbackEvent event, String name, ResponseStats responseStats, AdConfig config) {
        // Every mixer pingback carries the request type and the slot's code id; the name tells the
        // outcome and is empty for a success.
        EventParams params = new EventParams.Builder().setName(name).setType(requestType).setId(slot.getCodeId()).build();
        PingbackSender.getInstance().sendMixerEvent(event, params, responseStats, config);
    }

    @Override
    public void onSuccess(String response, ResponseStats responseStats) {
        // The reply is decrypted with the eventId used for the query. Parse failures are caught
        // inside parseResponse, so the failure count is reset on any HTTP success, even an empty
        // or unparsable one.
        String decrypt = CommonUtils.decrypt(response, eventId);
        Logger.debug(decrypt);
        parseResponse(decrypt, responseStats);
        SspConfig.resetMixerFailureCount();
    }

    @Override
    public void onError(int errorCode, ResponseStats responseStats) {
        // This AdConfig only feeds the error pingback, so it gets no ad type or ready flag.
        AdConfig adConfig =
                new AdConfig(slot.getVideoEventId(), eventId, CommonUtils.nextBaseId());

        Logger.debugAll("iad_provider",
                "request error！ code: ",
                errorCode,
                ", duration: ",
                responseStats.duration);
        reportEvent(PingbackEvent.MIXER_HTTP_ERROR, "http_error", responseStats, adConfig);
        // Error 1 is the only code SplashLoader.onError treats as eligible for its local-copy
        // fallback.
        notifyError(1);
        SspConfig.onMixerRequestFailed();
    }

    // 请求失败回调
    private void notifyError(int errorCode) {
        // A missing callback is only logged. Exceptions from the callback are caught here so they
        // never reach the HTTP layer or the catch in parseResponse.
        if (null == callback) {
            Logger.debug( "request onError: mCallback is null");
            return;
        }

        try {
            callback.onError(errorCode);
        } catch (Exception e) {
            Logger.errorWithThrowable("request Error: ", e);
        }
    }

    // 请求成功回调
    private void notifySuccess(AdSlot adSlot) {
        if (null == callback) {
            return;
        }

        // Catching here keeps a throwing onSuccess from being turned into a second report, error
        // 2, by parseResponse.
        try {
            callback.onSuccess(adSlot);
        } catch (Exception e) {
            Logger.errorWithThrowable("request Error: ", e);
        }
    }

    /**
     * Fields stay null or false unless set, and build() copies them without checks; a null
     * timeouts array means defaults are chosen at load time.
     */
    public static final class Builder {
        private QyAdSlot slot;
        private String eventId;
        private RequestCallback callback;
        private AdType requestType;
        private String extraParams;
        private int[] timeouts;
        private boolean preRequest;

        private Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }

        public Builder slot(QyAdSlot slot) {
            this.slot = slot;
            // Setting the slot also creates the eventId from its video event id, so slot() needs a
            // non-null slot, and a builder that never calls slot() leaves eventId null.
            this.eventId = CommonUtils.newUniqueId(slot.getVideoEventId());
            return this;
        }

        public Builder callback(RequestCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder requestType(AdType requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder extraParams(String adRequestExtras) {
            this.extraParams = adRequestExtras;
            return this;
        }

        public Builder timeouts(int[] timeouts) {
            this.timeouts = timeouts;
            return this;
        }

        public Builder preRequest(boolean preRequest) {
            this.preRequest = preRequest;
            return this;
        }
    }
}
