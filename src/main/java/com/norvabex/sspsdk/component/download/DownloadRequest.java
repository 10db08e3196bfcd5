package com.norvabex.sspsdk.component.download;

import android.content.Context;

import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个 APK 下载: the request and, once stored by DownloadStore, its record. Tasks, observers and
 * records are keyed by the name, which is the download url; the apk name is the app's package.
 */
public class DownloadRequest {
    private final String apkName;
    private final String url;
    private final String tunnel;
    private final int downloadType;
    // Written by DownloadTask and read back from DownloadStore.
    int status;
    float progress;

    private DownloadRequest(Builder builder) {
        apkName = builder.apkName;
        url = builder.url;
        tunnel = builder.tunnel;
        // Same mapping as AdInfo.getDownloadType: tool 0 -> 1, 1 -> 2, others as sent.
        int toolType = 0;
        if (!StringUtils.isBlank(tunnel)) {
            try {
                toolType = new JSONObject(tunnel).optInt("downloadToolType");
            } catch (Exception ignored) {
                // a tunnel that is not JSON carries no tool type
            }
        }
        downloadType = toolType <= 1 ? toolType + 1 : toolType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return apkName;
    }

    public Context getContext() {
        return ContextHolder.getContext();
    }

    /**
     * The extras of this download's tunnel tracking (downloadStart, downloaded, installed).
     */
    public Map<StatKey, Object> getExtra() {
        Map<StatKey, Object> extra = new HashMap<>(2);
        extra.put(StatKey.KEY_DOWNLOAD_TYPE, downloadType);
        extra.put(StatKey.KEY_REAL_APK_NAME, apkName);
        return extra;
    }

    public int getDownloadType() {
        return downloadType;
    }

    /**
     * The ad's download tunnel JSON (AdInfo.getDownloadTunnelData).
     */
    public String getTunnel() {
        return tunnel;
    }

    public int getStatus() {
        return status;
    }

    public float getProgress() {
        return progress;
    }

    public static final class Builder {
        private String apkName;
        private String url;
        private String tunnel;

        public Builder setApkName(String apkName) {
            this.apkName = apkName;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTunnel(String tunnel) {
            this.tunnel = tunnel;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
