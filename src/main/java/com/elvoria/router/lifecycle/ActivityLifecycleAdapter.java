/*
 * Base class for module receivers of the game's main Activity callbacks. Each callback body is
 * empty, so a module that overrides none of them still loads and simply ignores every event. The
 * main Activity is not stored here: it is read from the shared JCActivityLifecycle singleton.
 */
package com.elvoria.router.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 主 Activity 生命周期的模块侧接收者。JCActivityLifecycle 把游戏转来的每个回调交给各模块的子类，
 * 子类只覆盖自己关心的方法。
 */
public class ActivityLifecycleAdapter {

    /**
     * 游戏主 Activity，即 JCActivityLifecycle.onCreate 收到的那个
     */
    public Activity getELVORIAMainActivity() {
        // Null until JCActivityLifecycle.onCreate has run; after that it holds the Activity from
        // the latest onCreate call.
        return JCActivityLifecycle.getInstance().mainActivity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
