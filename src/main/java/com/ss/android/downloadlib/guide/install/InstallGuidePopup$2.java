package com.ss.android.downloadlib.guide.install;

import android.animation.Animator;

final class InstallGuidePopup$2 implements Animator.AnimatorListener {
    final InstallGuidePopup val$popup;

    InstallGuidePopup$2(InstallGuidePopup popup) {
        val$popup = popup;
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(final Animator animator) {
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
    }

    /**
     * The countdown starts only after the entry animation finishes. Android also calls
     * onAnimationEnd after a cancel, so it starts then too.
     */
    @Override
    public final void onAnimationEnd(final Animator animator) {
        InstallGuidePopup.startCountdown(val$popup);
    }
}
