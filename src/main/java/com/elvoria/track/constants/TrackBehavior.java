/*
 * Fixes the key string of each ad log row. For example, SHOW is stored as ad_show, which
 * TrackAdLog later sends as the item's key.
 */
package com.elvoria.track.constants;

/**
 * 行为日志的类型：behaviorKey 作为上报条目的 key（ad_log 表的 key 列）
 */
public enum TrackBehavior {
    REQUEST("ad_request"),
    RESPONSE("ad_response"),
    SHOW("ad_show"),
    CLICK("ad_click"),
    CLOSE("ad_close"),
    START_APP("start_app"),
    START_CALLBACK("start_callback");

    private final String behaviorKey;

    TrackBehavior(String behaviorKey) {
        this.behaviorKey = behaviorKey;
    }

    public String getBehaviorKey() {
        return behaviorKey;
    }
}
