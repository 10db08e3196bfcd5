package com.norvabex.sspsdk.component.download;

/**
 * Progress of one DownloadTask, reported from its download thread. url is the request's url.
 */
public interface DownloadCallback {

    void onDownloadTotalSize(String url, long totalSize, long finishedSize);

    /**
     * @param percent the share downloaded, in percent
     * @param speed   bytes per second
     */
    void updateDownloadProgress(String url, long totalSize, float percent, float speed);

    void onDownloadSuccess(String url, String etag, String path);

    void onDownloadFailed(String url);

    void onPauseDownload(String url, float progress);

    void onStopDownload();
}
