/*
 * Loads each module's lifecycle adapter once, by reflection, when the singleton is first fetched.
 * Every Activity callback is then forwarded to those adapters in ADAPTERS order. onCreate also
 * stores the Activity in mainActivity, which is how ActivityLifecycleAdapter reaches it. A module
 * whose class is not on the classpath leaves no adapter in the list and is never called.
 */
package com.elvoria.router.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvoria.common.utils.CommonLogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 把游戏主 Activity 的生命周期分发给各模块的 ActivityLifecycleAdapter。适配器按类名查找（移动广告的
 * 适配器是包内可见的类），没有编进来的模块直接跳过。
 */
public class JCActivityLifecycle {
    /**
     * Each name must be a class with a public static getInstance that returns an
     * ActivityLifecycleAdapter. The array order is the order in which adapters receive each
     * callback.
     */
    private static final String[] ADAPTERS = {
            "com.elvoria.inapp.router.adapter.InAppActivityAdapter",
            "com.elvoria.platform.mobad.JCMobadActivityAdapter"
    };

    /**
     * Package-private so ActivityLifecycleAdapter can read it. It is written here only by
     * onCreate, so it stays null before that and afterwards keeps the last Activity passed in.
     */
    Activity mainActivity;
    private final List<ActivityLifecycleAdapter> adapters = new ArrayList<>();

    /**
     * Class initialization of the holder builds the instance on the first getInstance call, and
     * the JVM runs that initialization once.
     */
    private static class InnerSingletonHolder {
        private static final JCActivityLifecycle instance = new JCActivityLifecycle();
    }

    public static JCActivityLifecycle getInstance() {
        return InnerSingletonHolder.instance;
    }

    private JCActivityLifecycle() {
        for (String className : ADAPTERS) {
            try {
                // getMethod finds only public methods. setAccessible lets invoke reach the method
                // when its declaring class is not public. invoke(null) requires the method to be
                // static.
                Method getInstance = Class.forName(className).getMethod("getInstance");
                getInstance.setAccessible(true);
                // A returned object that is not an ActivityLifecycleAdapter raises
                // ClassCastException, which the general catch logs before the loop moves to the
                // next name.
                adapters.add((ActivityLifecycleAdapter) getInstance.invoke(null));
            } catch (ClassNotFoundException | LinkageError e) {
                // 模块未编入
            } catch (Exception e) {
                // Any other Exception, including one thrown inside getInstance, is logged and only
                // that adapter is left out.
                CommonLogUtil.e("JCActivityLifecycle", "adapter " + className + " => " + e);
            }
        }
    }

    /**
     * The Activity is stored before forwarding, so an adapter calling getELVORIAMainActivity
     * inside its own onCreate already gets it.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mainActivity = activity;
        // Nothing here catches an exception thrown by an adapter. It reaches the caller, and
        // adapters later in the list miss that callback. The same holds for every forwarding loop
        // below.
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onCreate(savedInstanceState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onSaveInstanceState(outState);
        }
    }

    public void onStart() {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onStart();
        }
    }

    public void onPause() {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onPause();
        }
    }

    public void onResume() {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onNewIntent(intent);
        }
    }

    public void onStop() {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onStop();
        }
    }

    public void onDestroy() {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onDestroy();
        }
    }

    public void onRestart() {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onRestart();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onWindowFocusChanged(hasFocus);
        }
    }

    public void onBackPressed() {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifecycleAdapter adapter : adapters) {
            adapter.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
