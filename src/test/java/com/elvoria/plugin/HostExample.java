package com.elvoria.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.elvoria.common.aidl.LocalClient;
import com.elvoria.gameadapter.listener.JCRpEventListener;
import com.elvoria.platform.libtosdkpro.JCTosdkProChannelTest;
import com.elvoria.plugin.listener.JCProxyADListener;
import com.elvoria.plugin.listener.JCProxyNativeListener;
import com.elvoria.plugin.listener.JCProxyPayListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Supplier;

import standin.StandInServer;

/**
 * Host example: the manifest's ELVORIAApplication starts the SDK, and a game activity forwards its lifecycle to
 * ELVORIAProxy and calls each proxy job, printing what comes back. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's main activity: the SDK knows it by this simple name and starts its own ads over it. */
    public static class ELVORIAMainActivity extends Activity {
        /**
         * Each override below calls super first and then the matching ELVORIAProxy method, so the
         * SDK hears of an event after the framework has handled it.
         */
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

        /**
         * super is not called, so the default finish never happens here; what a back press does is
         * left entirely to the proxy.
         */
        @Override
        public void onBackPressed() {
            ELVORIAProxy.onBackPressed();
        }
    }

    /** A listener that prints every callback it gets. */
    @SuppressWarnings("unchecked")
    private static <T> T printing(Class<T> type) {
        // The proxy implements only the given interface and is defined in that interface's class
        // loader.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods are answered without logging. equals compares identity with
            // args[0], hashCode uses the identity hash, and toString returns the interface's
            // simple name, so the proxy can be stored or printed safely.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Prints the interface name, the method name and the arguments. It prints "()" when
            // args is null, which is how Proxy passes a call with no arguments.
            System.out.println("  <- " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.toString(args)));
            // Returning null fits void and reference return types only; for a primitive return
            // type the proxied call would throw NullPointerException.
            return null;
        });
    }

    /** Lets the main looper run, a little while, so that answers from the ad process and the stand-in land. */
    private static void idle() {
        // Ten rounds of idling with a 30 ms sleep give answers from other threads at least 300 ms
        // to be posted and run. An interrupt ends the wait early.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Wraps a void call as a Supplier returning null, so ask prints the job's callbacks and toast
     * but no result line.
     */
    private static void job(String name, Runnable call) {
        ask(name, () -> {
            call.run();
            return null;
        });
    }

    /** Runs one proxy job and prints what it hands back and the toast it shows, if any. */
    private static void ask(String name, Supplier<Object> call) {
        System.out.println(name + ":");
        // The count is taken before the call, so a toast is reported only when this job raised the
        // count.
        int toasts = ShadowToast.shownToastCount();
        Object result = call.get();
        // Idling before printing the result puts callbacks that arrive asynchronously under this
        // job's name, ahead of its "->" line.
        idle();
        if (result != null) {
            System.out.println("  -> " + result);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Started once, before the activity and binding in run, so the remote calls have something
        // to answer them.
        StandInServer.start();
    }

    @Test
    public void run() {
        // Shows which Application class is running, that is, the one the manifest declares.
        System.out.println("application: " + ELVORIAApplication.getInstance().getClass().getName());
        // the system's part under Robolectric: the ad process's provider created and RemoteService bound
        Application app = RuntimeEnvironment.getApplication();
        JCTosdkProChannelTest.bindAdProcess(app);
        // the start bound before the service was there: bind again, and what the start sent goes through
        LocalClient.bindRemoteService(app);
        // setup drives create, start and resume, so the overrides above pass each of these to the
        // proxy.
        ActivityController<ELVORIAMainActivity> game = Robolectric.buildActivity(ELVORIAMainActivity.class).setup();
        idle();
        // the SDK's own native float (the other strategy's "float") over the main activity: the last view added
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // Polls for at most 20 idle rounds and stops once the content view's last child has
        // children of its own. The cast assumes that last child is a ViewGroup.
        for (int i = 0; i < 20 && (content.getChildCount() == 0
                || ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildCount() == 0); i++) {
            idle();
        }
        // Three outcomes are printed: no child at all, a last child holding a view, or an empty
        // last child.
        System.out.println("native float: " + (content.getChildCount() == 0 ? "none"
                : ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildCount() > 0
                ? "holds an ad view" : "empty"));

        // The ad listener is set before any ad job, so every ad callback that follows gets
        // printed.
        ELVORIAProxy.setProxyADListener(printing(JCProxyADListener.class));
        // ask is used for calls that return a value; job is used for void calls.
        ask("isInterReady", ELVORIAProxy::isInterReady);
        job("showInter", ELVORIAProxy::showInter);
        ask("isRewardVideoReady", ELVORIAProxy::isRewardVideoReady);
        job("showRewardVideo", ELVORIAProxy::showRewardVideo);
        job("loadNativeAd", () -> ELVORIAProxy.loadNativeAd(200, 600, printing(JCProxyNativeListener.class)));
        job("renderNativeAd", ELVORIAProxy::renderNativeAd);
        job("showNativeAd", () -> ELVORIAProxy.showNativeAd(0, 0));
        job("destroyNativeAd", ELVORIAProxy::destroyNativeAd);
        job("loadBanner", ELVORIAProxy::loadBanner);
        job("showBanner", ELVORIAProxy::showBanner);
        job("goneBanner", ELVORIAProxy::goneBanner);
        job("visibleBanner", ELVORIAProxy::visibleBanner);
        ask("getUserId", ELVORIAProxy::getUserId);
        // eventRegister and eventPay are instance methods, so each call is made on a new proxy
        // object.
        job("eventRegister", () -> new ELVORIAProxy().eventRegister());
        job("eventPay", () -> new ELVORIAProxy().eventPay());
        job("trackEvent", () -> ELVORIAProxy.trackEvent("level_up", "{\"level\":3}"));
        job("syncRPGameInfo", () -> ELVORIAProxy.syncRPGameInfo("{\"level\":3,\"coins\":120}"));
        job("setJCRPEventListener", () -> ELVORIAProxy.setJCRPEventListener(printing(JCRpEventListener.class)));
        job("pay", () -> ELVORIAProxy.pay("{\"orderId\":\"demo-1\",\"amount\":600}", printing(JCProxyPayListener.class)));
        job("tip", () -> ELVORIAProxy.tip("tip from the game"));

        // Calling the override directly only forwards to the proxy, since it skips super.
        game.get().onBackPressed();
        idle();
        // The result is null when no dialog was shown, so the title is read through the shadow
        // only when a dialog exists.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("back press -> dialog: " + (exit == null ? "none" : shadowOf(exit).getTitle()));
        if (exit != null) {
            // dismiss closes the dialog without pressing either button, so the exit choice never
            // runs and the run can go on to its teardown.
            exit.dismiss();
        }
        // Pause, stop and destroy reach the proxy through the overrides, ending the SDK's view of
        // the activity.
        game.pause().stop().destroy();
        System.out.println("done");
    }
}
