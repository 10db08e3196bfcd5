/*
 * Enumerates the ad events in two groups: the outcome of loading an ad (loading, success, several
 * kinds of failure, gone), and what happens once it is shown (impression, playback quartiles,
 * interaction, download and install). cloneValues hands back the constants in declaration order as
 * an array the caller may change freely.
 */
package com.norvabex.sspsdk.constants;

/** Ad lifecycle events, such as loading, playing and clicking. */
public enum AdEvent {
    AD_EVENT_LOADING,
    AD_EVENT_SUCCESS,
    AD_EVENT_FAILURE_CDN_HTTP_ERROR,
    AD_EVENT_FAILURE_CDN_TIMEOUT,
    AD_EVENT_FAILURE_CDN_PARSE_ERROR,
    AD_EVENT_FAILURE_HTTP_ERROR,
    AD_EVENT_FAILURE_TIMEOUT,
    AD_EVENT_FAILURE_DATA_ERROR,
    AD_EVENT_FAILURE_TYPE_ERROR,
    AD_EVENT_FAILURE_OVER_SIZE,
    AD_EVENT_GONE,

    /**
     * From here on the constants cover display, playback progress and user actions; the ones above
     * cover load results.
     */
    AD_EVENT_IMPRESION,
    AD_EVENT_START,
    AD_EVENT_1Q,
    AD_EVENT_MID,
    AD_EVENT_3Q,
    AD_EVENT_STOP,
    AD_EVENT_COMPLETE,
    AD_EVENT_TRUEVIEW,
    AD_EVENT_REPLAY,
    AD_EVENT_CLICK,
    AD_EVENT_CLOSE,
    AD_EVENT_SEEK,
    AD_EVENT_SKIP,
    AD_EVENT_DEEPLINK,
    AD_EVENT_EXT_ARE_OPEN,
    AD_EVENT_EXT_ARE_SHOW,
    AD_EVENT_EXT_ARE_ERROR,
    AD_EVENT_EXT_ARE_CLOSE,
    AD_EVENT_DOWNLOAD,
    AD_EVENT_DOWNLOADED,
    AD_EVENT_INSTALLED;

    public static AdEvent[] cloneValues() {
        return AdEvent.values().clone();
    }
}
