/*
 * Acts as the downloader's install-guide interceptor. canShowInstallGuide allows the guide only
 * when an install-guide config exists and a per-download check passes. showInstallGuide logs a
 * show event against the download's ad model, then opens the guide screen for that download id.
 */
package com.ss.android.downloadlib.guide.install;

import com.ss.android.downloadad.core.model.AdDownloadModel;
import com.ss.android.downloadlib.core.GlobalInfo;
import com.ss.android.downloadlib.core.model.ModelManager;
import com.ss.android.downloadlib.event.EventReporter;
import com.ss.android.socialbase.appdownloader.depend.InstallGuideCallback;
import com.ss.android.socialbase.appdownloader.depend.InstallGuideInterceptor;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public final class InstallGuideHandler implements InstallGuideInterceptor
{
    @Override
    public final void showInstallGuide(final DownloadInfo info, final InstallGuideCallback callback) {
        final AdDownloadModel model = ModelManager.getInstance().getModel(info);
        // The event is logged before the screen opens, using the model looked up from the download
        // info.
        EventReporter.report("install_guide_show", model);
        InstallGuideActivity.show(info.getId(), callback);
    }
    
    @Override
    public final boolean canShowInstallGuide(final DownloadInfo info) {
        // Because of the short-circuit, the per-id check runs only when a config is present.
        return GlobalInfo.getInstallGuideConfig() != null && InstallGuideChecker.shouldShow(info.getId());
    }
}
