package com.ss.android.downloadlib.guide.install;

final class InstallGuidePopup$4 implements Runnable {
    final InstallGuidePopup val$popup;

    InstallGuidePopup$4(InstallGuidePopup popup) {
        val$popup = popup;
    }

    /**
     * Runs InstallGuidePopup.install whenever this runnable is executed.
     */
    @Override
    public final void run() {
        InstallGuidePopup.install(val$popup);
    }
}
