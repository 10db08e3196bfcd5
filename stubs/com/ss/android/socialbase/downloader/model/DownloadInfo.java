package com.ss.android.socialbase.downloader.model;

/**
 * Stand-in for the download library's DownloadInfo: one download, known by its id.
 */
public class DownloadInfo {
    private final int id;

    public DownloadInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
