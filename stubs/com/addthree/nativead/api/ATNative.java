package com.addthree.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.addthree.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad network SDK's native loader: a request succeeds for any placement id (an
 * empty one fails) and leaves an express ad of the size given in the local extras ("key_width",
 * "key_height", px). Callbacks come on the main thread, as the SDK's do.
 */
public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, Object> localExtra = new HashMap<>();
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void makeAdRequest() {
        final Object width = localExtra.get("key_width");
        final Object height = localExtra.get("key_height");
        handler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onNativeAdLoadFail(new AdError("3001", "placement id is empty"));
                return;
            }
            nativeAd = new NativeAd(placementId, width instanceof Integer ? (Integer) width : 0,
                    height instanceof Integer ? (Integer) height : 0);
            listener.onNativeAdLoaded();
        });
    }

    /** The ad of the last successful request, or null before one. */
    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
