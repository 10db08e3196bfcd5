/*
 * Stand-in for the MobAd (heytap) ad SDK's init listener.
 */
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();

    void onFailed(String reason);
}
