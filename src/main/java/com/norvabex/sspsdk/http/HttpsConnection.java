/*
 * Same as HttpConnection but for https URLs, holding an HttpsURLConnection; the cast relies on
 * ConnectionFactory sending only "https:" URLs here.
 */
package com.norvabex.sspsdk.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class HttpsConnection extends HttpRequestBase {

    private HttpsURLConnection httpsURLConnection = null;

    HttpsConnection(String spec) {
        try {
            url = new URL(spec);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            // -5 matches the IOException code used by HttpRequestBase; send then returns an empty
            // body without making a request.
            responseCode = -5;
            httpsURLConnection = null;
            e.printStackTrace();
        }
    }

    @Override
    protected HttpURLConnection openConnection() {
        return httpsURLConnection;
    }
}
