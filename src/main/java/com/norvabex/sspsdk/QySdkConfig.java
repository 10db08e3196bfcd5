/*
 * Immutable SDK settings (app id, app name and debug flag), filled in through the nested Builder
 * and read only through the getters.
 */
package com.norvabex.sspsdk;

/**
 * SDK 初始化参数，交给 SspConfig.init。
 */
public class QySdkConfig {
    private final String appId;
    private final String appName;
    private final boolean debug;

    /**
     * Copies the builder's values at build time, so setter calls made on the builder afterwards do
     * not change a config that was already built.
     */
    private QySdkConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        debug = builder.debug;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isDebug() {
        return debug;
    }

    public static final class Builder {
        private String appId;
        private String appName;
        private boolean debug;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * No value is checked here: an unset id or name stays null, debug stays false, and each
         * call returns a new config from the builder's current values.
         */
        public QySdkConfig build() {
            return new QySdkConfig(this);
        }
    }
}
