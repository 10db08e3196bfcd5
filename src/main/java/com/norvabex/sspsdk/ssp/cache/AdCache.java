/*
 * Holds at most one VideoState in a static slot shared by every caller; set replaces it, clear
 * empties it, and get returns null until set.
 */
package com.norvabex.sspsdk.ssp.cache;

import com.norvabex.sspsdk.ssp.banner.VideoState;

public class AdCache {
    private static VideoState cache;

    public static VideoState get() {
        return cache;
    }

    public static void set(VideoState videoState) {
        cache = videoState;
    }

    public static void clear() {
        cache = null;
    }
}
