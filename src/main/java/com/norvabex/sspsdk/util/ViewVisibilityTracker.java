/*
 * Polls a view on the Handler's thread and reports visibility changes to a Listener. start posts
 * checkRunnable, each check re-posts itself after intervalMs, and stop removes the pending post.
 * The first check reports the current state; later checks report only when the state flips.
 */
package com.norvabex.sspsdk.util;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;

public class ViewVisibilityTracker {

    private View view;

    // 最小可见度
    private float minVisibleRatio;

    // 视图可见度的刷新间隔
    private long intervalMs;

    private boolean firstCheck = true;

    private boolean lastVisible = false;

    /**
     * Takes the Looper of the thread that constructs the tracker, so it must be built on a Looper
     * thread, and every check runs there.
     */
    private Handler handler = new Handler();

    private Listener listener;

    public ViewVisibilityTracker(View view, float minVisibleRatio, long intervalMs) {
        this.view = view;
        this.minVisibleRatio = minVisibleRatio;
        this.intervalMs = intervalMs;
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    public void start(Listener listener) {
        this.listener = listener;
        normalizeInterval();
        scheduleCheck();
    }

    public void stop() {
        // firstCheck is not reset, so after a restart the first state is compared with false: a
        // visible view fires onVisible again, while an invisible one fires nothing.
        lastVisible = false;
        handler.removeCallbacks(checkRunnable);
    }

    private void check() {
        if (view == null || listener == null) {
            stop();
            return;
        }
        boolean isVisible = isVisibleOnScreen(view);
        if (firstCheck) {
            firstCheck = false;
            lastVisible = isVisible;
            notifyState(isVisible);
        } else {
            if (lastVisible != isVisible) {
                lastVisible = isVisible;
                notifyState(isVisible);
            }
        }
        scheduleCheck();
    }

    private void notifyState(boolean isVisible) {
        if (isVisible) {
            listener.onVisible();
        } else {
            listener.onInvisible();
        }
    }

    private void scheduleCheck() {
        handler.postDelayed(checkRunnable, intervalMs);
    }

    private boolean isVisibleOnScreen(View view) {
        boolean visible = (
                        view != null
                        && view.getVisibility() == View.VISIBLE
                        && view.getParent() != null
                        && hasEnoughAlpha(view)
                        );
        if (!visible) return false;
        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r)) return false;
        // The visible area must reach the ratio of the view's full size; e.g. a 100x200 view at
        // ratio 0.5 needs at least 10000 visible pixels.
        return r.width() * r.height() >= view.getWidth() * view.getHeight() * getMinRatio();
    }

    private double getMinRatio() {
        // Non-positive ratios fall back to 0.5, and values above 1 are capped at 1.
        if (minVisibleRatio > 0) {
            return Math.min(1, minVisibleRatio);
        }
        return Math.min(1, 0.50f);
    }

    private void normalizeInterval() {
        // Only negative intervals are replaced; an interval of 0 re-posts each check with no
        // delay.
        if (intervalMs < 0) {
            intervalMs = 300;
        }
    }

    private boolean hasEnoughAlpha(View view) {
        // getAlpha exists only from Honeycomb on, so earlier versions always pass this check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return view.getAlpha() > 0.9f;
        }
        return true;
    }

    public interface Listener {
        void onVisible();
        void onInvisible();
    }

}
