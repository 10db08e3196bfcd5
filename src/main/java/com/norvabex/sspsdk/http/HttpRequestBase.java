/*
 * Sends one HTTP request through a connection that subclasses supply via openConnection, and turns
 * failures into negative codes in responseCode. send sets timeouts and headers, then
 * performRequest writes the body, reads the status and, for a 200 GET, the body text.
 * openConnection must return the same object on each call, because send configures it and
 * performRequest then uses it. responseCode keeps the last result for getResponseCode.
 */
package com.norvabex.sspsdk.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.util.Logger;

import javax.net.ssl.SSLException;

abstract class HttpRequestBase {

    URL url;
    /**
     * Negative values are local failure codes set here or by a subclass constructor; otherwise it
     * holds the HTTP status of the last request.
     */
    protected int responseCode = -1;

    String send(Request request, int timeOut) {
        HttpURLConnection connection = openConnection();
        if (connection == null) {
            Logger.debugAll("ssp_connection", "URLConnection is null");
            // Returns an empty body without touching responseCode, so the caller sees whatever
            // code the subclass constructor left, such as -5.
            return "";
        } else {
            Logger.debugAll("ssp_connection", "doRequest: timeOut:", timeOut);
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut); // 元素读取超时
            // POST requires non-null request.body, because its length is sent as Content-Length.
            if(request.method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Length",
                        String.valueOf(request.body.length));
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
            }
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // 设置重定向
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            // All headers must be set before performRequest, because the connection becomes
            // connected once the output stream or the status is requested.
            connection.setRequestProperty("Host", url.getHost());
            connection.setRequestProperty("User-Agent", DeviceInfo.getInstance().getUserAgent());
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");

            return performRequest(request.method, request.body);
        }

    }

    @SuppressWarnings("all")
    private String performRequest(String method, byte[] bytes) {
        String result = "";
        OutputStream os = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        BufferedReader rd = null;
        try {
            connection = openConnection();
            if (connection == null) {
                return result;
            } else {
                connection.setRequestMethod(method);
                // Only a non-empty POST body opens the output stream; getOutputStream connects the
                // request, so the method has to be set just before it.
                if (bytes != null && bytes.length > 0 && method.equals("POST")) {
                    os = connection.getOutputStream();
                    os.write(bytes);
                    os.flush();
                }

                responseCode = connection.getResponseCode();
                // The body is read only for a 200 GET; a successful POST returns an empty string,
                // with the status left in responseCode.
                if (responseCode == HttpURLConnection.HTTP_OK && method.equals("GET")) {
                    inputStream = connection.getInputStream();
                    String encoding = connection.getContentEncoding();
                    Logger.debugAll("ssp_connection", "doRequest: Content Type: ",
                            connection.getContentType(), ", length: ",
                            connection.getContentLength());
                    // Only a Content-Encoding of exactly "gzip" is unzipped; the text is decoded
                    // as UTF-8 either way.
                    rd = "gzip".equals(encoding) ? new BufferedReader(new InputStreamReader(
                            new GZIPInputStream(inputStream),
                            "UTF-8")) : new BufferedReader(new InputStreamReader(inputStream,
                            "UTF-8"));
                    String line;
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line terminators, so a multi-line body comes back joined
                    // without them.
                    while ((line = rd.readLine()) != null)
                        sb.append(line);
                    result = sb.toString();
                }
                return result;
            }
        } catch (UnsupportedEncodingException e) {
            // SSLException, SocketTimeoutException, UnsupportedEncodingException and
            // ProtocolException are all IOExceptions, so their catches must stay above the
            // IOException catch to keep the distinct codes -2 to -7.
            responseCode = -2;
            Logger.debugAll("ssp_connection", "UnsupportedEncodingException");
        } catch (ProtocolException e) {
            responseCode = -3;
            Logger.debugAll("ssp_connection", "ProtocolException");
        } catch (SSLException e) {
            responseCode = -6;
            Logger.debugAll("ssp_connection", "SSLException");
        } catch (SocketTimeoutException e) {
            responseCode = -4;
            Logger.debugAll("ssp_connection", "SocketTimeoutException");
        } catch (IOException e) {
            responseCode = -5;
            Logger.debugAll("ssp_connection", "IOException");
        } catch (Throwable t) {
            responseCode = -7;
            Logger.errorWithThrowable("ssp_connection", t);
        } finally {
            // Closing the reader also closes the streams it wraps; each close is guarded so one
            // failure does not skip the others.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable("ssp_connection", e);
                }
            }
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    Logger.debugAll("ssp_connection", e.getMessage());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.debugAll("ssp_connection", e.getMessage());
                }
            }
        }
        return result;
    }

    protected abstract HttpURLConnection openConnection();

    int getResponseCode() {
        return responseCode;
    }
}
