package com.elvoria.inapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.plugin.ELVORIAProxy;
import com.elvoria.router.JCRouter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The game's side for the in-app tests (they run on a plain Application): a main activity that forwards its
 * lifecycle to ELVORIAProxy, and the start as the game's Application makes it. The SDK's singletons outlive a
 * test in Robolectric's sandbox, so the in-app ones are put back to their first state before each start.
 */
public final class InAppHost {

    /** The game's main activity (SDKContext also knows it by this simple name). */
    public static class ELVORIAMainActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ELVORIAProxy.onCreate(this, savedInstanceState);
        }

        @Override
        protected void onStart() {
            super.onStart();
            ELVORIAProxy.onStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            ELVORIAProxy.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            ELVORIAProxy.onPause();
        }

        @Override
        protected void onStop() {
            super.onStop();
            ELVORIAProxy.onStop();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            ELVORIAProxy.onDestroy();
        }
    }

    private InAppHost() {
    }

    /**
     * A first start of the process: the in-app state fresh, the given strategies cached as by an earlier run
     * (null: none), then ELVORIAProxy.onProxyCreate.
     */
    public static Application start(String appStrategy, String otherStrategy) throws Exception {
        for (String name : new String[]{"InAppContext", "control.InAppController", "control.InAppSplashController",
                "control.InAppBannerController", "control.InAppNativeFloatController",
                "control.InAppStrongController"}) {
            Class<?> c = Class.forName("com.elvoria.inapp." + name);
            java.lang.reflect.Method getInstance = c.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            fresh(getInstance.invoke(null));
        }
        fresh(JCRouter.getInstance().getInAppService());
        field(SDKContext.class, "mSDKLifecycleCallbacks", List.class, SDKContext.getInstance()).clear();
        SDKContext.getInstance().setELVORIAMainActivity(null);

        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("jcext", 0).edit()
                .putString("JC_SPU_APP_STRATEGY", appStrategy)
                .putString("JC_SPU_OTHER_STRATEGY", otherStrategy)
                .commit();
        ELVORIAProxy.onProxyCreate(app);
        return app;
    }

    /** Gives each instance field of a singleton the value a new instance has. */
    static void fresh(Object instance) throws Exception {
        Constructor<?> ctor = instance.getClass().getDeclaredConstructor();
        ctor.setAccessible(true);
        Object blank = ctor.newInstance();
        for (Field f : instance.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(instance, f.get(blank));
            }
        }
    }

    static <T> T field(Class<?> owner, String name, Class<T> type, Object instance) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(instance));
    }

    /** Polls a condition met on another thread (a loader's answer), up to 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
