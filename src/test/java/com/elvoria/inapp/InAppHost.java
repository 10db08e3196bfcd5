package com.elvoria.inapp;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvoria.ListenerRecorder;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteCallbackHandler;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.room.repository.AdLogRepository;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.core.ADProducerManager;
import com.elvoria.framework.core.ADQueueManager;
import com.elvoria.framework.core.plugin.PluginAdapterManager;
import com.elvoria.framework.core.plugin.PluginNativeAdapterManager;
import com.elvoria.gameadapter.listener.JCInitListener;
import com.elvoria.inapp.control.InAppController;
import com.elvoria.platform.libtosdkpro.JCTosdkProAdHelper;
import com.elvoria.platform.libtosdkpro.JCTosdkProChannelTest;
import com.elvoria.plugin.ELVORIAProxy;
import com.elvoria.router.JCRouter;
import com.elvoria.track.adlog.TrackAdLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's side for the in-app tests (they run on a plain Application): a main activity that forwards its
 * lifecycle to ELVORIAProxy, and the start as the game's Application makes it. The SDK's singletons outlive a
 * test in Robolectric's sandbox, so the in-app ones are put back to their first state before each start.
 */
public final class InAppHost {

    private InAppHost() {
    }

    /** A data file of the backend stand-in, with the given top-level keys put in (null value: taken out). */
    public static String backend(String name, Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject(Files.readString(Path.of("stubs/standin/backend/" + name + ".json")));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json.toString();
    }

    /**
     * A start of the process: the in-app state and the ad framework's fresh, the given strategies loaded and the ad
     * config cached as by an earlier run (null: none), then ELVORIAProxy.onProxyCreate.
     */
    public static Application start(String appStrategy, String otherStrategy, String adConfig) throws Exception {
        for (String name : new String[]{"InAppContext", "control.InAppController", "control.InAppSplashController",
                "control.InAppBannerController", "control.InAppNativeFloatController",
                "control.InAppStrongController"}) {
            Class<?> c = Class.forName("com.elvoria.inapp." + name);
            Method getInstance = c.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            fresh(getInstance.invoke(null));
        }
        fresh(JCRouter.getInstance().getInAppService());
        field(SDKContext.class, "mSDKLifecycleCallbacks", List.class, SDKContext.getInstance())
                .removeIf(callbacks -> callbacks.getClass().getEnclosingClass() == InAppController.class);
        SDKContext.getInstance().setELVORIAMainActivity(null);
        set(SDKContext.class, "currStartCounts", SDKContext.getInstance(), 0);

        ADContext ad = ADContext.getInstance();
        for (String name : new String[]{"initFlag", "loadingFlag"}) {
            field(ADContext.class, name, AtomicBoolean.class, ad).set(false);
        }
        set(ADContext.class, "adConfig", ad, null);
        for (String name : new String[]{"interQueueMap", "videoQueueMap"}) {
            field(ADQueueManager.class, name, Map.class, null).clear();
        }
        for (String name : new String[]{"interProducerMap", "videoProducerMap"}) {
            field(ADProducerManager.class, name, Map.class, null).clear();
        }

        // TopOn, the native ads' channel, answers from its ad process over the AIDL link: a new link, the ad process
        // not up yet (adProcessUp)
        PluginAdapterManager.sdkAdapterMap.clear();
        PluginNativeAdapterManager.Companion.getNativeAdapterMap().clear();
        freshLink();
        Application app = RuntimeEnvironment.getApplication();

        app.getSharedPreferences("jcext", 0).edit().putString("JC_SPU_AD_CONFIG", adConfig).commit();
        // in memory, where the getters look first: an answer still under way from an earlier test can't replace them
        set(InAppContext.class, "strategy", InAppContext.getInstance(), appStrategy);
        InAppContext.getInstance().otherStrategy = otherStrategy;
        ELVORIAProxy.onProxyCreate(app);
        return app;
    }

    /**
     * TopOn's ad process comes up after the game's first screen, as on a device: the system's part (its provider,
     * RemoteService bound) played as in JCTosdkProChannelTest, then what the start sent goes through. Returns once
     * the channels' init is answered, after the in-app start's own listener.
     */
    public static void adProcessUp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        JCTosdkProChannelTest.bindAdProcess(app);
        LocalClient.bindRemoteService(app);
        List<String> init = new CopyOnWriteArrayList<>();
        PluginAdapterManager.addInitListener(ListenerRecorder.of(JCInitListener.class, init));
        await(() -> !init.isEmpty());
    }

    /**
     * The game leaves: its activity finished, the AIDL link let go, as the ad process goes with the test, and the ad
     * behaviour logs its native ads left (the database outlives the test) written, then taken out.
     */
    public static void stop(ActivityController<?> game) throws Exception {
        if (game != null) {
            game.pause().stop().destroy();
        }
        freshLink();
        field(TrackAdLog.class, "worker", ExecutorService.class, null)
                .submit(() -> AdLogRepository.INSTANCE.deleteList(AdLogRepository.INSTANCE.getAllAdLog())).get();
    }

    /** A new AIDL link, as in a new process: nothing held, bound or registered on either side. */
    public static void freshLink() throws Exception {
        field(LocalClient.class, "mCallbacks", List.class, null).clear();
        field(LocalClient.class, "mPending", List.class, null).clear();
        set(LocalClient.class, "mRemote", null, null);
        field(RemoteCallbackHandler.class, "mCallbacks", Collection.class, RemoteCallbackHandler.getInstance()).clear();
        JCTosdkProAdHelper.isInited = false;
    }

    /**
     * Gives each instance field of a singleton the value a new instance has. An inner object among them (a handler,
     * a listener) answers to the singleton, as in a new process, not to the new instance it came from.
     */
    static void fresh(Object instance) throws Exception {
        Constructor<?> ctor = instance.getClass().getDeclaredConstructor();
        ctor.setAccessible(true);
        Object blank = ctor.newInstance();
        for (Field f : instance.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                Object value = f.get(blank);
                f.set(instance, value);
                if (value != null && value.getClass().getEnclosingClass() == instance.getClass()) {
                    for (Field outer : value.getClass().getDeclaredFields()) {
                        if (outer.getName().startsWith("this$")) {
                            outer.setAccessible(true);
                            outer.set(value, instance);
                        }
                    }
                }
            }
        }
    }

    public static <T> T field(Class<?> owner, String name, Class<T> type, Object instance) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(instance));
    }

    static void set(Class<?> owner, String name, Object instance, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(instance, value);
    }

    /** Polls a condition met through another thread (a loader's answer, the AIDL link's), up to 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
