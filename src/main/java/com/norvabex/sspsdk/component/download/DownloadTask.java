/*
 * Downloads one APK into a ".part" file on the download pool and renames it into place once it is
 * complete, recording each status change in DownloadStore. start, pause and cancel are
 * synchronized and each increments a run counter. The download thread compares its own run number
 * before every write and before finishing, so a superseded run ends without callbacks. Success
 * sends the downloaded tracking event and then onDownloadSuccess; failure stores FAILED and calls
 * onDownloadFailed. A task whose record says DOWNLOADED and whose file still exists installs on
 * start instead of downloading.
 */
package com.norvabex.sspsdk.component.download;

import android.content.Context;

import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.ssp.event.AdEventHandler;
import com.norvabex.sspsdk.thread.ThreadManager;
import com.norvabex.sspsdk.util.ApkUtils;
import com.norvabex.sspsdk.util.FileUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个 APK 下载任务: downloads the request's url into FileUtils.apkDir on the download pool, keeps
 * its record in DownloadStore and sends the downloadStart / downloaded tunnel tracking. Starting a
 * task whose file is complete installs it. Status codes are those of TaskStatus.
 */
public class DownloadTask {
    private static final String TAG = "ssp_download";
    /**
     * Values written to request.status and persisted through setStatus.
     */
    private static final int NONE = 0;
    private static final int RUNNING = 1;
    private static final int STOPPED = 2;
    private static final int DOWNLOADED = 5;
    private static final int FAILED = 6;

    private final DownloadRequest request;
    private final DownloadCallback callback;
    private final DownloadStore store;
    /**
     * Final location; the data is first written to this path plus ".part".
     */
    private final File file;
    // Each start gets a new run; a run that is no longer current stops at its next chunk.
    private volatile int run;

    public DownloadTask(Context context, DownloadRequest request, DownloadCallback callback) {
        this.request = request;
        this.callback = callback;
        this.store = DownloadStore.getInstance(context);
        String fileName = StringUtils.getFileNameFromUrl(request.getUrl());
        // A url without a usable file name falls back to "download.apk", so all such downloads
        // share one file in the apk directory.
        this.file = new File(FileUtils.apkDir(context), StringUtils.isBlank(fileName) ? "download.apk" : fileName);
        DownloadRequest record = store.getRecord(request.getName());
        // Only DOWNLOADED is restored, and only when the file is still present; otherwise the
        // request keeps its own status (0 for one built by the builder).
        if (record != null && record.getStatus() == DOWNLOADED && file.exists()) {
            request.status = DOWNLOADED;
            request.progress = 100;
        }
    }

    public synchronized void start() {
        // A second start while running does nothing. A start after pause or failure downloads
        // again from the beginning, since no range is requested.
        if (request.status == RUNNING) {
            return;
        }
        if (request.status == DOWNLOADED) {
            ApkUtils.installApk(file.getPath());
            return;
        }
        // The new run number is captured before the job is submitted; an older thread still
        // reading then sees run differ and returns.
        final int current = ++run;
        setStatus(RUNNING);
        // The downloadStart tracking event is sent on every start that submits a job, including
        // restarts.
        AdEventHandler.getInstance().dispatchEvent(request.getTunnel(), AdEvent.AD_EVENT_DOWNLOAD, request.getExtra());
        ThreadManager.getInstance().submitDownload(() -> download(current));
    }

    public synchronized void pause() {
        if (request.status == RUNNING) {
            // Incrementing run makes the running thread return at its next chunk without changing
            // status or calling back.
            run++;
            setStatus(STOPPED);
            callback.onPauseDownload(request.getUrl(), request.progress);
        }
    }

    public synchronized void cancel() {
        // Any running thread is invalidated. Status is set directly rather than through setStatus,
        // so the store is not written here.
        run++;
        boolean wasRunning = request.status == RUNNING;
        request.status = NONE;
        file.delete();
        if (wasRunning) {
            callback.onStopDownload();
        }
    }

    public int getStatus() {
        return request.status;
    }

    public float getProgress() {
        return request.progress;
    }

    private void setStatus(int status) {
        // Every change made here is stored together with the current progress.
        request.status = status;
        store.saveRecord(request);
    }

    private void download(int current) {
        String url = request.getUrl();
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            // Any code other than 200 goes to the failure path below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length; progress then stays at 0 percent.
            long total = connection.getContentLengthLong();
            callback.onDownloadTotalSize(url, total, 0);
            file.getParentFile().mkdirs();
            long done = 0;
            long start = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before each write, so a paused or cancelled run stops after at most
                    // one more 8 KB read.
                    if (current != run) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    float percent = total > 0 ? done * 100f / total : 0;
                    // Fires only when the whole percent changes, so about 100 times at most.
                    // Example: total 1,000,000 and done 16,384 give 1.64; (int) 1 differs from 0,
                    // so the callback fires.
                    if ((int) percent != (int) request.progress) {
                        request.progress = percent;
                        // Average speed since the start, in bytes per second; max(1, …) avoids
                        // dividing by zero in the first millisecond. Example: 16,384 bytes after
                        // 200 ms give 81,920.
                        float speed = done * 1000f / Math.max(1, System.currentTimeMillis() - start);
                        callback.updateDownloadProgress(url, total, percent, speed);
                    }
                }
            }
            // Holding the lock keeps pause and cancel from running between the run check and
            // marking DOWNLOADED. A failed rename returns without any callback.
            synchronized (this) {
                if (current != run || !part.renameTo(file)) {
                    return;
                }
                request.progress = 100;
                setStatus(DOWNLOADED);
            }
            // Outside the lock, so tracking and the callback do not hold the task's monitor.
            AdEventHandler.getInstance().dispatchEvent(request.getTunnel(), AdEvent.AD_EVENT_DOWNLOADED, request.getExtra());
            callback.onDownloadSuccess(url, connection.getHeaderField("ETag"), file.getPath());
        } catch (Exception e) {
            Logger.errorWithTagAndThrowable(TAG, "download: " + url, e);
            synchronized (this) {
                // An exception from a superseded run is dropped and does not overwrite the status
                // that pause or cancel set.
                if (current != run) {
                    return;
                }
                setStatus(FAILED);
            }
            callback.onDownloadFailed(url);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
