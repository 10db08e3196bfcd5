/*
 * A Handler that forwards each message to a MessageListener held only through a weak reference, so
 * queued messages do not keep the listener reachable.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private final WeakReference target;

    public WeakHandler(Looper looper, MessageListener listener) {
        super(looper);
        target = new WeakReference(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = (MessageListener) target.get();
        // Messages arriving after the listener was collected are dropped.
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
