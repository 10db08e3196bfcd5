/*
 * Picks the connection wrapper by URL prefix: HttpsConnection for "https:", HttpConnection for
 * anything else.
 */
package com.norvabex.sspsdk.http;

class ConnectionFactory {

    static HttpRequestBase create(String url) {
        if (url.startsWith("https:")) {
            return new HttpsConnection(url);
        } else {
            return new HttpConnection(url);
        }
    }
}
