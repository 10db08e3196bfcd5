/*
 * Stand-in for the MobAd (heytap) ad SDK's InitParams: what MobAdManager.init is handed.
 */
package com.heytap.msp.mobad.api;

public class InitParams {
    public static class Builder {
        public Builder setDebug(boolean debug) {
            return this;
        }

        public InitParams build() {
            return new InitParams();
        }
    }
}
