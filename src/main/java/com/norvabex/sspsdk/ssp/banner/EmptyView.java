/*
 * A zero-size probe view that, placed in a window, relays attach, detach and window-focus events
 * to a ShowListener and, when asked, polls whether targetView is on screen enough to count as
 * shown. Polling runs on the main looper through WeakHandler: message 1 is sent at once, then
 * re-sent every 1000 ms until ShowChecker passes the target, after which onShown fires once and
 * polling stops. The pendingAdd flag pairs onAttach and onDetach across both real and temporary
 * detaches, so neither is reported twice in a row.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.sspsdk.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class EmptyView extends View implements WeakHandler.MessageListener {
    private ShowListener listener;
    private int mode = 0;
    private int defaultSize = 100;
    private int minSize = 100;
    /**
     * Percent of the target's area that must be visible, while minSize is the pixel width and
     * height it must reach; with the defaults a 200x100 target needs at least 10000 visible
     * pixels.
     */
    private int minVisiblePercent = 50;
    private boolean detached, needCheckingShow, checkShowing;
    private final Handler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * True while no attach has been reported; dispatchAdded flips it to false and dispatchDetached
     * back to true, and only the call that flips it notifies the listener.
     */
    private final AtomicBoolean pendingAdd = new AtomicBoolean(true);
    private View targetView;

    public EmptyView(Context context, View targetView) {
        super(context);
        this.targetView = targetView;
        // Zero layout size keeps the probe invisible while it still receives window callbacks.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Logger.debugAll("ssp_EmptyV", "onWindowFocusChanged: ", hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
        if (listener != null) {
            listener.onFocusChanged(hasWindowFocus);
        }
        if (hasWindowFocus) {
            beginCheckShow();
        } else {
            cancelCheckShow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.debugAll("ssp_EmptyV", "onAttachedToWindow: ");
        super.onAttachedToWindow();
        beginCheckShow();
        detached = false;
        dispatchAdded();
    }

    @Override
    public void onFinishTemporaryDetach() {
        Logger.debugAll("ssp_EmptyV", "onFinishTemporaryDetach: ");
        super.onFinishTemporaryDetach();
        dispatchAdded();
    }

    private void dispatchAdded() {
        Logger.debugAll("ssp_EmptyV", "onAdd: ", pendingAdd.get());
        if (pendingAdd.getAndSet(false)) {
            if (listener != null) {
                listener.onAttach();
            }
        }
    }

    private void dispatchDetached() {
        Logger.debugAll("ssp_EmptyV", "onDetached: ", pendingAdd.get());
        if (!pendingAdd.getAndSet(true)) {
            if (listener != null) {
                listener.onDetach();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.debugAll("ssp_EmptyV", "onDetachedFromWindow: ");
        super.onDetachedFromWindow();
        cancelCheckShow();
        detached = true;
        dispatchDetached();
    }

    @Override
    public void onStartTemporaryDetach() {
        Logger.debugAll("ssp_EmptyV", "onStartTemporaryDetach: ");
        super.onStartTemporaryDetach();
        dispatchDetached();
    }

    private void beginCheckShow() {
        Logger.debugAll("ssp_EmptyV", "beginCheckShow: ", needCheckingShow, ", checkShowing: ", checkShowing);
        // Starts only when checking was requested and no loop is already running, so repeated
        // focus or attach events never queue duplicate messages.
        if (!needCheckingShow || checkShowing) {
            return;
        }
        checkShowing = true;
        handler.sendEmptyMessage(1);
    }

    public void cancelCheckShow() {
        Logger.debugAll("ssp_EmptyV", "cancelCheckShow: checkShowing: ", checkShowing);
        if (!checkShowing) {
            return;
        }
        // Clearing needCheckingShow means a later focus gain or reattach will not restart the
        // loop; only setNeedCheckingShow(true) does. When no loop is running this method returns
        // before clearing it.
        needCheckingShow = false;
        handler.removeCallbacksAndMessages(null);
        checkShowing = false;
    }

    public void setNeedCheckingShow(boolean need) {
        Logger.debugAll("ssp_EmptyV", "setNeedCheckingShow: need: ", need, ", checkShowing:  ", checkShowing);
        this.needCheckingShow = need;
        if (!needCheckingShow && checkShowing) {
            cancelCheckShow();
        } else if (needCheckingShow && !checkShowing) {
            beginCheckShow();
        }
    }

    public void setListener(ShowListener listener) {
        this.listener = listener;
    }

    public void setMode(int newMode) {
        this.mode = newMode;
    }

    private boolean isVisibleEnough() {
        return ShowChecker.isVisible(targetView, minVisiblePercent, minSize);
    }

    @Override
    public void onMessage(Message msg) {
        Logger.debugAll("ssp_EmptyV", "onMessage: ", msg.what);
        if (msg.what == 1 && checkShowing) {
            if (isVisibleEnough()) {
                // Cancelling before the callback makes onShown a one-time event for this request.
                cancelCheckShow();
                if (listener != null) {
                    listener.onShown(targetView);
                }
            } else {
                // not visible yet, check again in a second
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    public interface ShowListener {
        void onAttach();

        void onShown(View target);

        void onFocusChanged(boolean windowFocused);

        void onDetach();
    }
}
