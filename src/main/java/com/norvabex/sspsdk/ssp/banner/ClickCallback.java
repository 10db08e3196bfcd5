package com.norvabex.sspsdk.ssp.banner;

/**
 * Click result: onSuccess carries the click data, onFailed an error code.
 */
public interface ClickCallback {
    void onSuccess(ClickData clickData);

    void onFailed(int code);
}
