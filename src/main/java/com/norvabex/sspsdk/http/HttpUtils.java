/*
 * Opens and connects an HttpURLConnection with default headers plus caller headers, following 3xx
 * responses itself by calling itself on the Location URL. It returns the connection for the caller
 * to read the status and body, or null for an empty URL.
 */
package com.norvabex.sspsdk.http;

import android.text.TextUtils;

import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
    public static HttpURLConnection getConnection(String url, String requestMethod, int timeout, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpURLConnection connection = null;

        // The connect timeout never drops below 300 ms: a timeout of 100 becomes 300, while 2000
        // stays 2000; no read timeout is set.
        int connectTimeout = Math.max(timeout, 300);
        try {
            URL conUrl = new URL(url);
            if ("https".equals(conUrl.getProtocol())) {
                HttpUtils.SslDefaults.install();
            }
            connection = (HttpURLConnection) conUrl.openConnection();

            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod(requestMethod);

            // params for connection
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", DeviceInfo.getInstance().getUserAgent());
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Host", conUrl.getHost());
            // Automatic redirects are off so the 3xx branch below handles them.
            connection.setInstanceFollowRedirects(false);

            // Set after the defaults, so a caller header with the same name replaces the default
            // value.
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> param : headers.entrySet()) {
                    connection.setRequestProperty(param.getKey(), param.getValue());
                }
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                // Follow 3xx redirects manually
                if (responseCode >= 300 && responseCode < 400) {
                    String redirectUrl = connection.getHeaderField("Location");
                    // The redirect uses the 5,000 ms overload with the same method and headers;
                    // with no Location header the call gets null and returns null.
                    connection = getConnection(redirectUrl, requestMethod, headers);
                }
            }
        } catch (Throwable e) {
            // Errors are only logged: the returned connection may be null or one that failed
            // part-way.
            Logger.errorWithTagAndThrowable("ssp_HttpUtils", "getConnection: ", e);
        }

        return connection;
    }

    public static HttpURLConnection getConnection(String url, String requestMethod, Map<String, String> headers) {
        return getConnection(url, requestMethod, 5 * 1000, headers);
    }

    static class SslDefaults {
        public static void install() {
            HttpsURLConnection.getDefaultSSLSocketFactory();
        }
    }
}
