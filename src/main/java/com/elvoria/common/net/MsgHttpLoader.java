/*
 * Runs one request per start call on a shared thread pool, and calls the listener on that worker
 * thread, not on the main thread. Subclasses supply the API version, the method type, the URL and
 * extra parameters. The base merges these with app and device fields into one JSON body. Each call
 * rebuilds both the body and the URL, so subclass values can change between requests.
 */
package com.elvoria.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elvoria.common.core.JCError;
import com.elvoria.common.utils.CommonDeviceUtil;
import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.common.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台接口请求：在工作线程上把 getBaseInfoObject() + api_version + reqParamEx() 组成的 JSON
 * 发到 onPrepareURL()（onPrepareType() 为 1 时 POST，否则 GET），返回的 JSON 交给 onLoadFinish，
 * 非 200 或无法解析时交给 onLoadError。
 * 后台地址是配置：manifest 的 meta-data JC_BACKEND_URL 存在时，它的 scheme、host、port 替换 URL 里的。
 */
public abstract class MsgHttpLoader {

    private static final String TAG = "JCExtLog";
    private static final String BACKEND_URL_KEY = "JC_BACKEND_URL";
    /**
     * In milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;
    /**
     * A cached pool reuses idle threads, and parallel starts each get their own thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final String appId;
    private final String appKey;

    public MsgHttpLoader(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    protected JSONObject getBaseInfoObject() {
        JSONObject base = new JSONObject();
        // A null appId or appKey leaves that key out, because put with a null value removes the
        // mapping.
        try {
            base.put("appid", appId);
            base.put("appkey", appKey);
            base.put("package", context.getPackageName());
            base.put("device_id", CommonDeviceUtil.getDeviceId(context));
            base.put("os_version", Build.VERSION.RELEASE);
            base.put("model", Build.MODEL);
        } catch (JSONException e) {
            CommonLogUtil.e(TAG, "base info: " + e);
        }
        return base;
    }

    protected abstract String getApiVersion();

    protected abstract int onPrepareType();

    protected abstract String onPrepareURL();

    protected abstract Map<String, Object> reqParamEx();

    /**
     * Returns at once. The id is passed back in every listener call, so one listener can tell
     * requests apart.
     */
    public void start(int id, OnHttpLoaderListener listener) {
        EXECUTOR.execute(() -> load(id, listener));
    }

    private void load(int id, OnHttpLoaderListener listener) {
        listener.onLoadStart(id);
        String response = null;
        try {
            JSONObject body = getBaseInfoObject();
            // Entries from reqParamEx are put after the base fields, so an extra key named appid
            // replaces the base value.
            body.put("api_version", getApiVersion());
            Map<String, Object> extraParams = reqParamEx();
            if (extraParams != null) {
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    // wrap turns maps, collections and arrays into JSON values, and turns null
                    // into JSONObject.NULL.
                    body.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
            // prepareURL may substitute the configured backend. A malformed URL surfaces as an
            // IOException and ends in onLoadError with code -1.
            HttpURLConnection conn = (HttpURLConnection) new URL(prepareURL()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // For any other type the connection keeps its default GET, and the body built above is
            // not written.
            if (onPrepareType() == 1) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();
            // Statuses of 400 and above are read from the error stream, so their body still
            // reaches onLoadError. Either stream may be null.
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                response = in == null ? null : read(in);
            } finally {
                conn.disconnect();
            }
            // Any status other than 200 counts as an error. For example, 204 leads to onLoadError
            // with code 204 and the response message.
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onLoadError(id, response, new JCError(code, message));
                return;
            }
            listener.onLoadFinish(id, new JSONObject(response));
        } catch (IOException | JSONException e) {
            // Logs the URL as the subclass supplied it, not the rewritten one.
            CommonLogUtil.e(TAG, "request " + onPrepareURL() + " failed: " + e);
            // response is null if the failure came before the body was read. It holds the text if
            // JSON parsing failed.
            listener.onLoadError(id, response, new JCError(-1, e.toString()));
        }
    }

    /**
     * Keeps the path and query of the subclass URL (getFile) and takes the protocol, host and port
     * from the backend. If the backend names no port, getPort is -1 and the scheme's default port
     * is used.
     */
    private String prepareURL() throws IOException {
        String url = onPrepareURL();
        String backend = CommonUtil.getManifestParams(context, BACKEND_URL_KEY);
        if (TextUtils.isEmpty(backend)) {
            return url;
        }
        URL backendUrl = new URL(backend);
        return new URL(backendUrl.getProtocol(), backendUrl.getHost(), backendUrl.getPort(), new URL(url).getFile()).toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Decoding once at the end keeps a multi-byte UTF-8 character intact when it is split
        // across two 4096-byte reads.
        return out.toString("UTF-8");
    }
}
