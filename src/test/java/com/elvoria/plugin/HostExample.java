package com.elvoria.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.elvoria.gameadapter.listener.JCRpEventListener;
import com.elvoria.plugin.listener.JCProxyADListener;
import com.elvoria.plugin.listener.JCProxyNativeListener;
import com.elvoria.plugin.listener.JCProxyPayListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import standin.StandInServer;

/**
 * Host example: the manifest's ELVORIAApplication starts the SDK, and a game activity forwards its lifecycle to
 * ELVORIAProxy and calls each proxy job, printing what comes back. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's main activity. */
    public static class GameActivity extends Activity {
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
        protected void onRestart() {
            super.onRestart();
            ELVORIAProxy.onRestart();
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

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            ELVORIAProxy.onNewIntent(intent);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ELVORIAProxy.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            ELVORIAProxy.onSaveInstanceState(outState);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            ELVORIAProxy.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            ELVORIAProxy.onConfigurationChanged(newConfig);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            ELVORIAProxy.onRequestPermissionResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onBackPressed() {
            ELVORIAProxy.onBackPressed();
        }
    }

    /** A listener that prints every callback it gets. */
    @SuppressWarnings("unchecked")
    private static <T> T printing(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            System.out.println("  <- " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServer.start();
    }

    @Test
    public void run() {
        System.out.println("application: " + ELVORIAApplication.getInstance().getClass().getName());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        idle();

        ELVORIAProxy.setProxyADListener(printing(JCProxyADListener.class));
        System.out.println("isInterReady -> " + ELVORIAProxy.isInterReady());
        ELVORIAProxy.showInter();
        System.out.println("isRewardVideoReady -> " + ELVORIAProxy.isRewardVideoReady());
        ELVORIAProxy.showRewardVideo();
        ELVORIAProxy.loadNativeAd(200, 600, printing(JCProxyNativeListener.class));
        ELVORIAProxy.renderNativeAd();
        ELVORIAProxy.showNativeAd(0, 0);
        ELVORIAProxy.destroyNativeAd();
        ELVORIAProxy.loadBanner();
        ELVORIAProxy.showBanner();
        ELVORIAProxy.goneBanner();
        ELVORIAProxy.visibleBanner();
        System.out.println("getUserId -> " + ELVORIAProxy.getUserId());
        new ELVORIAProxy().eventRegister();
        new ELVORIAProxy().eventPay();
        ELVORIAProxy.trackEvent("level_up", "{\"level\":3}");
        ELVORIAProxy.syncRPGameInfo("{\"level\":3,\"coins\":120}");
        ELVORIAProxy.setJCRPEventListener(printing(JCRpEventListener.class));
        System.out.println("pay:");
        ELVORIAProxy.pay("{\"orderId\":\"demo-1\",\"amount\":600}", printing(JCProxyPayListener.class));
        ELVORIAProxy.tip("tip from the game");
        idle();
        for (android.widget.Toast toast : ShadowToast.getShownToasts()) {
            System.out.println("toast: " + shadowOf(toast).getTextOfToast());
        }

        game.get().onBackPressed();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("back press -> dialog: " + (exit == null ? "none" : shadowOf(exit).getTitle()));
        if (exit != null) {
            exit.dismiss();
        }
        game.pause().stop().destroy();
        System.out.println("done");
    }
}
