package com.ss.android.socialbase.appdownloader.depend;

/**
 * Stand-in for the download library's install-guide callback: answered once the guide is done, so the
 * downloader goes on with the install.
 */
public interface InstallGuideCallback {
    void onInstall();
}
