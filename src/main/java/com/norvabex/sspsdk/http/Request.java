package com.norvabex.sspsdk.http;

import com.norvabex.sspsdk.util.StringUtils;

/**
 * Plain holder for one request; only url, method, callback, body and timeouts come from the
 * Builder, while attempts and startTime keep their defaults (startTime 0).
 */
public class Request {

    String url;

    String method;

    HttpCallback callback;

    int attempts;

    long startTime = 0;

    byte[] body;

    int[] timeouts;

    /**
     * This constructor gives empty arrays. A Builder request has null body or timeouts unless
     * their setters were called.
     */
    public Request() {
        this.timeouts = new int[0];
        this.body = new byte[0];
    }

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.callback = builder.callback;
        this.body = builder.body;
        this.timeouts = builder.timeouts;
    }

    public static final class Builder {

        private String url;

        private String method;

        private HttpCallback callback;

        private byte[] body;

        private int[] timeouts;

        public Request build() {
            return new Request(this);
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setCallback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The body is kept as UTF-8 bytes, and a later call replaces an earlier body.
         */
        public Builder setBody(String body) {
            this.body = StringUtils.toUtf8Bytes(body);
            return this;
        }

        public Builder setTimeouts(int[] timeouts) {
            this.timeouts = timeouts;
            return this;
        }
    }
}
