/*
 * Persists DownloadRequest records as JSON strings in the "ssp_download" SharedPreferences, keyed
 * by the request name, which is the url. DownloadTask writes a record on each status change and
 * reads it back when it is built. getRecord falls back to a scan by package name when the key is
 * not a stored name.
 */
package com.norvabex.sspsdk.component.download;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录: one JSON record per request name. A record is found by its name or by its package
 * name, since the install broadcast only knows the package.
 */
public class DownloadStore {
    private final SharedPreferences preferences;

    private DownloadStore(Context context) {
        preferences = context.getSharedPreferences("ssp_download", Context.MODE_PRIVATE);
    }

    public static DownloadStore getInstance(Context context) {
        // Not cached: each call makes a new wrapper, but every wrapper opens the same preferences
        // file.
        return new DownloadStore(context);
    }

    void saveRecord(DownloadRequest request) {
        try {
            JSONObject json = new JSONObject();
            json.put("apkName", request.getPackageName());
            json.put("url", request.getUrl());
            json.put("tunnel", request.getTunnel());
            json.put("status", request.getStatus());
            json.put("progress", (double) request.getProgress());
            // apply writes asynchronously; a record already stored under the same name is
            // replaced.
            preferences.edit().putString(request.getName(), json.toString()).apply();
        } catch (JSONException ignored) {
            // only non-finite numbers fail, and progress is a percent
        }
    }

    public DownloadRequest getRecord(String key) {
        if (key == null) {
            return null;
        }
        // The exact key is tried first, so a url finds its record without a scan.
        DownloadRequest record = parse(preferences.getString(key, null));
        if (record != null) {
            return record;
        }
        // Fallback for a package name. If several records share a package, the first one returned
        // by the preferences map wins, and that map's order is not defined.
        for (DownloadRequest request : getAllRecords()) {
            if (key.equals(request.getPackageName())) {
                return request;
            }
        }
        return null;
    }

    public void deleteRecord(String key) {
        // The key may be a name or a package; only the one resolved record is removed.
        DownloadRequest record = getRecord(key);
        if (record != null) {
            preferences.edit().remove(record.getName()).apply();
        }
    }

    public List<DownloadRequest> getAllRecords() {
        List<DownloadRequest> records = new ArrayList<>();
        for (Object value : preferences.getAll().values()) {
            // Every stored value is parsed, and values that are not JSON objects are skipped.
            DownloadRequest record = parse(String.valueOf(value));
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Rebuilds the request through its builder, so the download type is derived again from the
     * stored tunnel. Status and progress have no builder setters and are assigned directly.
     */
    private static DownloadRequest parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            DownloadRequest request = DownloadRequest.builder()
                    .setApkName(json.optString("apkName"))
                    .setUrl(json.optString("url"))
                    .setTunnel(json.optString("tunnel"))
                    .build();
            request.status = json.optInt("status");
            // optDouble returns NaN when progress is missing.
            request.progress = (float) json.optDouble("progress");
            return request;
        } catch (JSONException e) {
            return null;
        }
    }
}
