package com.ss.android.downloadlib.guide.install;

import android.view.View;

final class InstallGuidePopup$3 implements View.OnClickListener {
    final InstallGuidePopup val$popup;

    InstallGuidePopup$3(InstallGuidePopup popup) {
        val$popup = popup;
    }

    /**
     * Dismisses the popup on click; $5 does the same.
     */
    @Override
    public final void onClick(final View view) {
        InstallGuidePopup.dismiss(val$popup);
    }
}
