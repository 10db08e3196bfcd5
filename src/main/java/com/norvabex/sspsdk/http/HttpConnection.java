/*
 * Wraps one HttpURLConnection opened in the constructor for the plain-HTTP path; HttpRequestBase
 * configures it and sends through it.
 */
package com.norvabex.sspsdk.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpConnection extends HttpRequestBase {

    private HttpURLConnection httpURLConnection = null;

    HttpConnection(String spec) {
        try {
            url = new URL(spec);
            httpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            httpURLConnection = null;
            // A malformed URL also lands here, as MalformedURLException is an IOException; send
            // then returns an empty body and the dispatcher sees -5.
            responseCode = -5; // connection exception code
            e.printStackTrace();
        }
    }

    @Override
    protected HttpURLConnection openConnection() {
        return httpURLConnection;
    }

}
