package com.norvabex.sspsdk.component.download;

/**
 * Progress of one DownloadTask, reported from its download thread. url is the request's url.
 */
public interface DownloadCallback {

    void onDownloadTotalSize(String url, long totalSize, long finishedSize);

    /**
     * @param finishedSize the share downloaded, in percent
     * @param speed        bytes per second
     */
    void updateDownloadProgress(String url, long totalSize, float finishedSize, float speed);

    void onDownloadSuccess(String url, String etag, String path);

    void onDownloadFailed(String url);

    void onPauseDownload(String url, float process);

    void onStopDownload();
}
