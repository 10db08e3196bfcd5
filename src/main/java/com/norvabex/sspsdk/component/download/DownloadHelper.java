/*
 * Starts an APK download that nobody watches. A DownloadTask is created with a callback that
 * ignores size, progress, pause and stop, installs the file on success and only logs a failure.
 * The task is started before it is returned, so the caller can still pause or cancel it.
 */
package com.norvabex.sspsdk.component.download;

import android.content.Context;

import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.util.ApkUtils;
import com.norvabex.sspsdk.util.Logger;

import java.util.Map;

/**
 * A download outside DownloadManager's tasks (DownloadManager.addDownloadTask): nobody observes
 * it, so the APK is installed as soon as it has arrived.
 */
public class DownloadHelper {

    public static DownloadTask startDownload(Context context, Map<StatKey, Object> extra, DownloadRequest request) {
        // The extra map is only logged; the tracking extras the task sends come from
        // request.getExtra().
        Logger.debugAll("ssp_download", "startDownload: ", request.getUrl(), ", ", extra);
        DownloadTask task = new DownloadTask(context, request, new DownloadCallback() {
            @Override
            public void onDownloadTotalSize(String url, long totalSize, long finishedSize) {
            }

            @Override
            public void updateDownloadProgress(String url, long totalSize, float percent, float speed) {
            }

            @Override
            public void onDownloadSuccess(String url, String etag, String path) {
                // path is the completed file in the apk directory, reported only after the task
                // has renamed its partial file into place.
                ApkUtils.installApk(path);
            }

            @Override
            public void onDownloadFailed(String url) {
                Logger.debugAll("ssp_download", "startDownload: failed ", url);
            }

            @Override
            public void onPauseDownload(String url, float progress) {
            }

            @Override
            public void onStopDownload() {
            }
        });
        task.start();
        return task;
    }
}
