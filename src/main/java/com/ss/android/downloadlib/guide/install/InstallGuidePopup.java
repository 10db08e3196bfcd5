package com.ss.android.downloadlib.guide.install;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.downloadlib.R;
import com.ss.android.socialbase.appdownloader.depend.InstallGuideCallback;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The install guide popup: its container slides up from the bottom, then the install button counts down
 * from 3 and the popup dismisses at 0. Any dismissal (countdown, button, outside tap) then runs install,
 * which answers the callback and closes the activity.
 */
final class InstallGuidePopup {
    private static final int COUNTDOWN_SECONDS = 3;
    private static final long TICK_MS = 1000L;
    private static final long SLIDE_MS = 300L;

    private final WeakReference<Activity> activityRef;
    private final InstallGuideCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View rootView;
    private View container;
    private TextView installButton;
    private int countdown = COUNTDOWN_SECONDS;

    InstallGuidePopup(final Activity activity, final InstallGuideCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    void show() {
        final Activity activity = activityRef.get();
        rootView = LayoutInflater.from(activity).inflate(R.layout.install_guide_popup, null);
        container = rootView.findViewById(R.id.install_guide_container);
        installButton = rootView.findViewById(R.id.install_guide_install);
        installButton.setText(activity.getString(R.string.install_guide_countdown, countdown));
        // A click on the install button or on the root view dismisses the popup.
        final View.OnClickListener dismissOnClick = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss(InstallGuidePopup.this);
            }
        };
        installButton.setOnClickListener(dismissOnClick);
        rootView.setOnClickListener(dismissOnClick);
        activity.addContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Slide in: the bottom margin goes from minus the container's height to 0.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final ValueAnimator animator = ValueAnimator.ofInt(-container.getMeasuredHeight(), 0);
        animator.setDuration(SLIDE_MS);
        // Animates the popup into place by moving the container's bottom margin each frame;
        // setLayoutParams is called again so the new margin takes effect.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                // The cast assumes the container's parent gives it margin params, and the animator yields
                // Integer values.
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
                marginLayoutParams.bottomMargin = (Integer)valueAnimator.getAnimatedValue();
                container.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(final Animator animator) {
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }

            @Override
            public void onAnimationStart(final Animator animator) {
            }

            /**
             * The countdown starts only after the entry animation finishes. Android also calls
             * onAnimationEnd after a cancel, so it starts then too.
             */
            @Override
            public void onAnimationEnd(final Animator animator) {
                startCountdown(InstallGuidePopup.this);
            }
        });
        animator.start();
    }

    /** Schedules the next countdown tick in a second. */
    static void startCountdown(final InstallGuidePopup popup) {
        popup.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stop ticking once the popup is gone or its activity is finishing
                if (popup.rootView == null) {
                    return;
                }
                final Activity activity = popup.activityRef.get();
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                // Decrement before checking: from 3 the button shows 2, then 1, and the tick that reaches
                // 0 dismisses.
                --popup.countdown;
                if (popup.countdown > 0) {
                    popup.installButton.setText(String.format(Locale.getDefault(), "\u7acb\u5373\u5b89\u88c5 %d \u79d2", popup.countdown));
                    // Each tick schedules the next one only while time remains, so the chain ends at zero.
                    startCountdown(popup);
                }
                else {
                    dismiss(popup);
                }
            }
        }, TICK_MS);
    }

    /** Removes the popup once; install runs after it. */
    static void dismiss(final InstallGuidePopup popup) {
        if (popup.rootView == null) {
            return;
        }
        popup.handler.removeCallbacksAndMessages(null);
        final ViewGroup parent = (ViewGroup) popup.rootView.getParent();
        if (parent != null) {
            parent.removeView(popup.rootView);
        }
        popup.rootView = null;
        popup.handler.post(new Runnable() {
            /**
             * Runs install whenever this runnable is executed.
             */
            @Override
            public void run() {
                install(popup);
            }
        });
    }

    /** Answers the callback so the install goes on, and closes the guide screen. */
    static void install(final InstallGuidePopup popup) {
        if (popup.callback != null) {
            popup.callback.onInstall();
        }
        final Activity activity = popup.activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
