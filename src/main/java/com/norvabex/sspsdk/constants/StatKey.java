/*
 * Names ten statistic keys covering request timing, tracking, click position and download details.
 */
package com.norvabex.sspsdk.constants;

public enum StatKey {
    KEY_REQUEST_DURATION,
    KEY_REQUEST_COUNT,
    KEY_TRACKING_URL,
    KEY_TRUEVIEW_TYPE,
    KEY_CLICK_AREA,
    KEY_VIEW_COORDINATE,
    KEY_CLICK_COORDINATE,
    KEY_CLICK_VIEW_COORDINATE,
    KEY_REAL_APK_NAME,
    KEY_DOWNLOAD_TYPE,
}
