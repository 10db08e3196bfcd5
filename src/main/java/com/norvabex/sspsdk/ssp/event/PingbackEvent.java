/*
 * Defines the pingback events, each carrying a numeric code, a category, an action string and a
 * reason code, where reason is empty for non-error events and a numeric string for errors.
 * PingbackSender copies action and reason into payloads and relies on the declaration order of the
 * tracking groups.
 */
package com.norvabex.sspsdk.ssp.event;

/**
 * Pingback event.
 */
public enum PingbackEvent {
    // param: code, category, action, reason
    VISIT(0, "v", "s", ""),
    INVENTORY(40, "i", "s", ""),
    CREATIVE_LOADING(1, "c", "l", ""),
    CREATIVE_SUCCESS(2, "c", "s", ""),
    CREATIVE_CDN_ERROR(3, "c", "e", "501"),
    CREATIVE_CDN_TIMEOUT(4, "c", "e", "502"),
    CREATIVE_HTTP_ERROR(5, "c", "e", "504"),
    CREATIVE_HTTP_TIMEOUT(6, "c", "e", "505"),
    CREATIVE_ERROR(7, "c", "e", "506"),

    /**
     * Keep each tracking group (TRACKING, ADX_TRACKING, QXT_TRACKING) contiguous, with SUCCESS
     * first and PARAM_ERROR last: sendTrackEvent picks its queue key with compareTo ranges over
     * declaration order, so moving a constant changes the key it reports under.
     */
    TRACKING_SUCCESS(0, "t", "s", ""),
    TRACKING_HTTP_ERROR(0, "t", "e", "601"),
    TRACKING_TIMEOUT(0, "t", "e", "602"),
    TRACKING_PARAM_ERROR(0, "t", "e", "603"),

    ADX_TRACKING_SUCCESS(0, "x", "s", ""),
    ADX_TRACKING_HTTP_ERROR(0, "x", "e", "1101"),
    ADX_TRACKING_TIMEOUT(0, "x", "e", "1102"),
    ADX_TRACKING_PARAM_ERROR(0, "x", "e", "1103"),

    QXT_TRACKING_SUCCESS(0, "qxt", "s", ""),
    QXT_TRACKING_HTTP_ERROR(0, "qxt", "e", "1501"),
    QXT_TRACKING_TIMEOUT(0, "qxt", "e", "1502"),
    QXT_TRACKING_PARAM_ERROR(0, "qxt", "e", "1503"),

    MIXER_SUCCESS(0, "m", "s", ""),
    MIXER_HTTP_ERROR(0, "m", "e", "701"),
    MIXER_TIMEOUT(0, "m", "e", "702"),
    MIXER_PARSE_ERROR(0, "m", "e", "704"),
    MIXER_PARAM_ERROR(0, "m", "e", "705"),

    ST_CLICK(0, "st", "clk", ""),
    ST_IMPRESSION(0, "st", "imp", ""),
    ST_CLOSE(0, "st", "cls", ""),
    ST_AD_LOAD(0, "st", "adl", ""),
    ST_VIDEO_PLAY_DURATION(0, "st", "vpd", ""),
    ST_WEBVIEW_LOAD(0, "st", "adw", "1403"),
    ST_WEBVIEW_SUCCESS(0, "st", "adw", "1400"),
    ST_WEBVIEW_HTTP_ERROR(0, "st", "adw", "1401"),
    ST_WEBVIEW_TIMEOUT(0, "st", "adw", "1402"),

    AD_START(1, "ad", "st", ""),
    AD_1Q(2, "ad", "1q", ""),
    AD_MID(3, "ad", "mid", ""),
    AD_3Q(4, "ad", "3q", ""),
    AD_COMPLETE(5, "ad", "sp", ""),
    AD_SKIP(6, "ad", "sk", "");

    /**
     * Not unique: VISIT and every tracking, mixer and st constant use 0.
     */
    public final int code;
    public final String category;
    public final String action;
    public final String reason;

    PingbackEvent(int code, String category, String action, String reason) {
        this.code = code;
        this.category = category;
        this.action = action;
        this.reason = reason;
    }
}
