package com.norvabex.sspsdk.ssp.banner;

/**
 * Click result: onClick carries the click data, onStatus a status code (1: creative ready).
 */
public interface ClickCallback {
    void onClick(ClickData clickData);

    void onStatus(int code);
}
