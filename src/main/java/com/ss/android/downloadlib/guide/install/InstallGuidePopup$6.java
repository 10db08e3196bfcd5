package com.ss.android.downloadlib.guide.install;

import android.app.Activity;

import java.util.Locale;

final class InstallGuidePopup$6 implements Runnable {
    final InstallGuidePopup val$popup;

    InstallGuidePopup$6(InstallGuidePopup popup) {
        val$popup = popup;
    }

    @Override
    public final void run() {
        // Stop ticking once the popup is gone or its activity is finishing
        if (InstallGuidePopup.getRootView(val$popup) == null) {
            return;
        }
        final Activity activity = (Activity)InstallGuidePopup.getActivityRef(val$popup).get();
        if (activity != null && activity.isFinishing()) {
            return;
        }
        // Decrement before checking: from 3 the button shows 2, then 1, and the tick that reaches
        // 0 dismisses.
        InstallGuidePopup.decrementCountdown(val$popup);
        if (InstallGuidePopup.getCountdown(val$popup) > 0) {
            InstallGuidePopup.getInstallButton(val$popup).setText((CharSequence)String.format(Locale.getDefault(), "\u7acb\u5373\u5b89\u88c5 %d \u79d2", InstallGuidePopup.getCountdown(val$popup)));
            // Each tick schedules the next one only while time remains, so the chain ends at zero.
            InstallGuidePopup.startCountdown(val$popup);
        }
        else {
            InstallGuidePopup.dismiss(val$popup);
        }
    }
}
