package com.ss.android.downloadlib.guide.install;

import android.view.View;

final class InstallGuidePopup$5 implements View.OnClickListener {
    final InstallGuidePopup val$popup;

    InstallGuidePopup$5(InstallGuidePopup popup) {
        val$popup = popup;
    }

    /**
     * A second click target that also dismisses the popup.
     */
    @Override
    public final void onClick(final View view) {
        InstallGuidePopup.dismiss(val$popup);
    }
}
