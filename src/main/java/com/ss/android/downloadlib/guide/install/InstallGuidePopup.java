package com.ss.android.downloadlib.guide.install;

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

/**
 * The install guide popup: its container slides up from the bottom, then the install button counts down
 * from 3 and the popup dismisses at 0. Any dismissal (countdown, button, outside tap) then runs install,
 * which answers the callback and closes the activity.
 *
 * The listeners and runnables live in InstallGuidePopup$1..$6 and reach this class through the static
 * accessors below; this class must declare no anonymous classes, whose names would clash with theirs.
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
        installButton.setOnClickListener(new InstallGuidePopup$3(this));
        rootView.setOnClickListener(new InstallGuidePopup$5(this));
        activity.addContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Slide in: the bottom margin goes from minus the container's height to 0.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final ValueAnimator animator = ValueAnimator.ofInt(-container.getMeasuredHeight(), 0);
        animator.setDuration(SLIDE_MS);
        animator.addUpdateListener(new InstallGuidePopup$1(this));
        animator.addListener(new InstallGuidePopup$2(this));
        animator.start();
    }

    static View getContainer(final InstallGuidePopup popup) {
        return popup.container;
    }

    static View getRootView(final InstallGuidePopup popup) {
        return popup.rootView;
    }

    static WeakReference<Activity> getActivityRef(final InstallGuidePopup popup) {
        return popup.activityRef;
    }

    static TextView getInstallButton(final InstallGuidePopup popup) {
        return popup.installButton;
    }

    static int getCountdown(final InstallGuidePopup popup) {
        return popup.countdown;
    }

    static int decrementCountdown(final InstallGuidePopup popup) {
        return --popup.countdown;
    }

    /** Schedules the next countdown tick in a second. */
    static void startCountdown(final InstallGuidePopup popup) {
        popup.handler.postDelayed(new InstallGuidePopup$6(popup), TICK_MS);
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
        popup.handler.post(new InstallGuidePopup$4(popup));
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
