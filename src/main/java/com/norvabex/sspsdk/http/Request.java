package com.norvabex.sspsdk.http;

import com.norvabex.sspsdk.util.StringUtils;

/**
 * Plain holder for one request; only key, value, config, bytes and intValues come from the
 * Builder, while flags and offset keep their defaults (offset 0).
 */
public class Request {

    String key;

    String value;

    HttpCallback config;

    int flags;

    long offset = 0;

    byte[] bytes;

    int[] intValues;

    /**
     * This constructor gives empty arrays. A Builder request has null bytes or intValues unless
     * their setters were called.
     */
    public Request() {
        this.intValues = new int[0];
        this.bytes = new byte[0];
    }

    private Request(Builder builder) {
        this.key = builder.key;
        this.value = builder.value;
        this.config = builder.config;
        this.bytes = builder.bytes;
        this.intValues = builder.intValues;
    }

    public static final class Builder {

        private String key;

        private String value;

        private HttpCallback config;

        private byte[] bytes;

        private int[] intValues;

        public Request build() {
            return new Request(this);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public Builder setConfig(HttpCallback config) {
            this.config = config;
            return this;
        }

        /**
         * The body is kept as UTF-8 bytes, and a later call replaces an earlier body.
         */
        public Builder setBody(String body) {
            this.bytes = StringUtils.toUtf8Bytes(body);
            return this;
        }

        public Builder setIntValues(int[] intValues) {
            this.intValues = intValues;
            return this;
        }
    }
}
