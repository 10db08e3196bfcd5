package com.norvabex.sspsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What a device gives the SSP views and Robolectric does not: a decoder behind MediaPlayer, a surface for each
 * TextureView (the renderer hands one over on the first frame; Robolectric draws none), and time on the main looper
 * while the SDK's own threads work.
 */
public final class SspHost {
    public static final int VIDEO_MS = 15_000;

    private static final Set<TextureView> fed = Collections.newSetFromMap(new WeakHashMap<>());

    /** The data source of each video prepared, oldest first. */
    public static final List<DataSource> played = new CopyOnWriteArrayList<>();

    /** Every video decodes as VIDEO_MS long, ready 10 ms after prepareAsync, rendering 10 ms after start. */
    public static void installDecoder() {
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 10);
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    /**
     * MediaPlayer as a device answers it: asked for the duration before its data source is set (the SDK sets it on
     * its player thread), it returns without throwing, where Robolectric's shadow throws. Tests that show videos
     * name it in their {@code @Config(shadows = ...)}.
     */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected int getDuration() {
            return getMediaInfo() == null ? 0 : super.getDuration();
        }
    }

    /** Hands each TextureView under the view its SurfaceTexture, once. */
    public static void feedSurfaces(View view) {
        if (view instanceof TextureView && fed.add((TextureView) view)) {
            TextureView texture = (TextureView) view;
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                feedSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Moves the main looper on 20 ms of virtual time at a step until the condition holds (20 s real at most). */
    public static void pump(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** The calls a listener received: method names in order, and the first argument of each; printed when tagged. */
    public static final class Calls {
        public final List<String> names = new CopyOnWriteArrayList<>();
        public final Map<String, Object> args = new ConcurrentHashMap<>();
        private final String tag;

        public Calls() {
            this(null);
        }

        public Calls(String tag) {
            this.tag = tag;
        }

        public <T> T listener(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == a[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
                }
                if (a != null && a[0] != null) {
                    args.put(method.getName(), a[0]);
                }
                names.add(method.getName());
                if (tag != null) {
                    System.out.println(tag + ": " + method.getName() + (a != null ? " " + a[0] : ""));
                }
                return null;
            }));
        }

        public BooleanSupplier has(String name) {
            return () -> names.contains(name);
        }

        @SuppressWarnings("unchecked")
        public <T> T arg(String name) {
            return (T) args.get(name);
        }
    }
}
