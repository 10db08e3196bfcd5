package com.ss.android.downloadad.core.model;

/**
 * Stand-in for the download library's AdDownloadModel: the ad data kept for one download.
 */
public class AdDownloadModel {
    private final int downloadId;

    public AdDownloadModel(int downloadId) {
        this.downloadId = downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }
}
