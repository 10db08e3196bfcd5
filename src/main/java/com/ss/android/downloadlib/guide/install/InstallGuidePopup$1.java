package com.ss.android.downloadlib.guide.install;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Animates the popup into place by moving the container's bottom margin each frame;
 * setLayoutParams is called again so the new margin takes effect.
 */
final class InstallGuidePopup$1 implements ValueAnimator.AnimatorUpdateListener {
    final InstallGuidePopup val$popup;

    InstallGuidePopup$1(InstallGuidePopup popup) {
        val$popup = popup;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final ViewGroup.LayoutParams layoutParams = InstallGuidePopup.getContainer(val$popup).getLayoutParams();
        // The cast assumes the container's parent gives it margin params, and the animator yields
        // Integer values.
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
        marginLayoutParams.bottomMargin = (Integer)valueAnimator.getAnimatedValue();
        InstallGuidePopup.getContainer(val$popup).setLayoutParams(layoutParams);
    }
}
