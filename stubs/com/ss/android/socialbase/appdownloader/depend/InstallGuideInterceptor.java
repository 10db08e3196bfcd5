package com.ss.android.socialbase.appdownloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Stand-in for the download library's install-guide interceptor contract: the downloader asks
 * canShowInstallGuide before an install and, when true, hands the install to showInstallGuide.
 */
public interface InstallGuideInterceptor {
    void showInstallGuide(DownloadInfo info, InstallGuideCallback callback);

    boolean canShowInstallGuide(DownloadInfo info);
}
