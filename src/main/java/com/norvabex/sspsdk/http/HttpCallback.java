package com.norvabex.sspsdk.http;

/**
 * Result of one request sent through HttpDispatcher, on the dispatcher's pool thread.
 */
public interface HttpCallback {

    void onSuccess(String response, ResponseStats responseStats);

    /**
     * @param errorCode the last attempt's HTTP status, or -1 to -7 (HttpRequestBase; -4 timeout)
     */
    void onError(int errorCode, ResponseStats responseStats);

    class ResponseStats {
        /** ms taken by the last attempt. */
        public int duration;
        /** failed attempts: those before the success, or all of them on error. */
        public int retryCount;
        /** 3: a stored response replayed by SplashLoader. */
        public int type;
    }
}
