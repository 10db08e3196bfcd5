/*
 * Lists the ad tracking events. Each event carries a distinct power-of-two flag, a code string and
 * an event name. TrackingManager uses the name as the key that selects that event's entry in
 * tunnel tracking JSON.
 */
package com.norvabex.sspsdk.ssp.event;

/**
 * 监测上报事件。
 */
public enum TrackingEvent {

    TRACKING_IMPRESSION(1, "0", "impression"),
    TRACKING_CLICK(2, "1", "click"),
    TRACKING_TRUEVIEW(4, "3", "trueview"),
    TRACKING_CLOSE(8, "4", "close"),
    TRACKING_START(16, "10", "start"),
    TRACKING_1Q(32, "11", "firstQuartile"),
    TRACKING_MID(64, "12", "midpoint"),
    TRACKING_3Q(128, "13", "thirdQuartile"),
    TRACKING_COMPLETE(256, "14", "complete"),
    TRACKING_DOWNLOAD(512, "20", "downloadStart"),
    TRACKING_DOWNLOADED(1024, "21", "downloaded"),
    TRACKING_INSTALLES(2048, "22", "installed"),
    TRACKING_CONVERSION(4096, "23", "conversion");

    /**
     * The arguments come in the order flag, code, name, which is not the order the fields are
     * declared in; the second argument is stored as eventCode.
     */
    TrackingEvent(int flag, String code, String eventName) {
        this.flag = flag;
        this.eventName = eventName;
        this.eventCode = code;
    }

    public int getFlag() {
        return flag;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getEventName() {
        return eventName;
    }

    private final int flag;
    private final String eventName;
    private final String eventCode;
}
