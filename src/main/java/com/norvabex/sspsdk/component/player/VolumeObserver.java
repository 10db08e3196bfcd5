/*
 * Watches system volume broadcasts through a receiver registered on the application context and
 * reports the music stream level to one VolumeListener. Each register creates a new receiver, and
 * unregister removes it and clears the listener, so the listener must be set again before the next
 * register. The receiver holds the observer weakly and ignores broadcasts after it is collected.
 */
package com.norvabex.sspsdk.component.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

/**
 * Observe volume event
 */
public class VolumeObserver {
    /**
     * Static, so every new instance overwrites the AudioManager shared by all of them.
     */
    private static AudioManager audioManager;
    private Context context;
    private VolumeReceiver receiver;
    private boolean registered = false;
    private VolumeListener listener;
    public interface VolumeListener {
        void onVolumeChanged(float volume);
    }
    private static class VolumeReceiver extends BroadcastReceiver {

        private WeakReference<VolumeObserver> weakReference;

        public VolumeReceiver(VolumeObserver observer) {
            this.weakReference = new WeakReference<VolumeObserver>(observer);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored; the listener gets the level read at delivery time.
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                VolumeObserver observer = weakReference.get();
                if (observer == null) {
                    return;
                }
                VolumeListener volumeListener = observer.getListener();
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged(observer.getVolume());
                }
            }
        }
    }

    public VolumeObserver(Context context) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns the raw stream index as a float, for example index 7 gives 7.0f rather than a
     * fraction, or -1 when no AudioManager is available.
     */
    public float getVolume() {
        if (audioManager != null) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            return streamVolume;
        } else {
            return -1.0f;
        }
    }

    public VolumeListener getListener() {
        return listener;
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    public void register() {
        receiver = new VolumeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    /**
     * Does nothing unless registered; if unregisterReceiver throws, the error is printed and both
     * the flag and the listener stay as they were.
     */
    public void unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
                listener = null;
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
