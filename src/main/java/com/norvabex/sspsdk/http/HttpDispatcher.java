/*
 * Runs each submitted Request on a ThreadManager worker, retrying with fresh connection objects
 * until one attempt gets HTTP 200 or the timeout list runs out, then reports once to the request's
 * HttpCallback on that worker thread. The single shared instance holds no per-request state; the
 * attempt count and start time live on the Request itself.
 */
package com.norvabex.sspsdk.http;

import java.net.HttpURLConnection;

import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.Logger;

public class HttpDispatcher {

    /**
     * Used when a request gives no timeouts: two attempts, each with a 10,000 ms connect and read
     * timeout.
     */
    private static final int[] defaultTimeouts = new int[]{10 * 1000, 10 * 1000};
    private static volatile HttpDispatcher sHttpDispatcher;

    public static HttpDispatcher getInstance() {
        if (sHttpDispatcher == null) {
            synchronized (HttpDispatcher.class) {
                if (sHttpDispatcher == null) {
                    sHttpDispatcher = new HttpDispatcher();
                }
            }
        }
        return sHttpDispatcher;
    }

    private HttpDispatcher() {
    }

    private void runRequest(final Request request) {
        executeRequest(request);
    }

    public void submit(final Request request) {
        ThreadManager.getInstance().submitTemp(new Runnable() {
            @Override
            public void run() {
                runRequest(request);
            }
        });
    }

    /**
     * request.attempts counts finished attempts and request.startTime holds the start time; both are
     * reset here.
     */
    private void executeRequest(Request request) {

        try {
            Logger.debug(request.url);
            request.startTime = System.currentTimeMillis();
            request.attempts = 0;
            // Each entry is one attempt's timeout in ms, so the array length is the attempt limit;
            // {3000, 5000} means a 3 s try, then a 5 s try.
            int[] timeouts = request.timeouts;
            if (timeouts == null || timeouts.length == 0) {
                timeouts = defaultTimeouts;
            }
            int size = timeouts.length;
            int timeout;
            while (request.attempts < size) {
                timeout = timeouts[request.attempts];
                long start = System.currentTimeMillis();
                // A new wrapper for each attempt, since an HttpURLConnection serves a single
                // request and cannot be reused for a retry.
                HttpRequestBase httpRequest = ConnectionFactory.create(request.url);
                String result = httpRequest.send(request, timeout);
                int responseCode = httpRequest.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Success reports responseCode 0, a retryCount equal to the number of failed
                    // attempts before this one, and a duration covering only this attempt.
                    notifyCallback(1, request.callback, result,
                            System.currentTimeMillis() - start, 0, request.attempts);
                    break;
                }
                ++request.attempts;
                // Only the last failed attempt reports, passing its own code (an HTTP status or a
                // negative code from HttpRequestBase) and a retryCount equal to the array length.
                if (request.attempts == size) {
                    notifyCallback(2, request.callback, null, System.currentTimeMillis() - start, responseCode, request.attempts);
                }
            }
        } catch (Throwable e) {
            Logger.errorWithTagAndThrowable("ssp_HTTPServer", "executeRequestInExecutor: ", e);
            // Reached by exceptions outside the callbacks, such as a POST with a null body failing
            // in send; reports -1 with zero duration.
            notifyCallback(2, request.callback, null, 0, -1, request.attempts);
        }
    }

    /**
     * A what of 1 means success; any other value goes to onError. Callback exceptions are caught
     * here so they never reach executeRequest's catch, which would report an error after a
     * success.
     */
    private static void notifyCallback(int what, HttpCallback httpCallback, String result, long interval, int responseCode,
                                       int retryTimes) {
        if (httpCallback != null) {
            try {
                HttpCallback.ResponseStats responseStats = new HttpCallback.ResponseStats();
                responseStats.duration = (int) interval;
                responseStats.retryCount = retryTimes;
                if (what == 1) {
                    httpCallback.onSuccess(result, responseStats);
                } else {
                    httpCallback.onError(responseCode, responseStats);
                }
            } catch (Throwable t) {
                Logger.errorWithTagAndThrowable("ssp_HTTPServer", "callback: ", t);
            }
        }
    }
}
