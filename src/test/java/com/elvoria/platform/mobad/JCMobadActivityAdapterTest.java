/*
 * Robolectric tests of the mobad channel's adapters. The first test sends a plain activity through
 * ELVORIAProxy's lifecycle calls and checks that the activity adapter singleton holds that
 * activity. It also checks that a back press opens an exit dialog whose negative button closes it
 * without finishing the activity. The second test feeds text that is not JSON to the init adapter
 * and expects exactly one failure notification. The third checks that an inter agent handed out by
 * a first request still reports ready after the adapter is told a second request failed.
 */
package com.elvoria.platform.mobad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.elvoria.ListenerRecorder;
import com.elvoria.base.api.adapter.PluginInterAdapter;
import com.elvoria.base.api.agent.PluginInterAgent;
import com.elvoria.base.api.callback.ChannelInterLoadAdListener;
import com.elvoria.base.api.callback.ChannelSDKNotifyInterface;
import com.elvoria.plugin.ELVORIAProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JCMobadActivityAdapterTest {

    // ELVORIAProxy -> JCActivityLifecycle -> the package-private adapter, found by class name.
    @Test
    public void forwardsReachAdapterAndBackPressOpensExitDialog() {
        // setup() runs create, start and resume, so the activity is already resumed when the proxy
        // first sees it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity game = controller.get();
        // Registering the activity goes through the proxy's onCreate. The assertSame below checks
        // that the adapter holds this very instance.
        ELVORIAProxy.onCreate(game, null);
        assertSame(game, JCMobadActivityAdapter.getInstance().getELVORIAMainActivity());

        ELVORIAProxy.onBackPressed();
        // Idling runs whatever the back press queued on the main looper, so the dialog exists
        // before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // 取消 keeps the game running (退出 would end the process).
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idle again so the click's dismissal has taken effect before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        // Ends the activity's lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void initWithMalformedJsonFails() {
        List<String> events = new ArrayList<>();
        // The expected entry is the callback name followed by its arguments: code -1 and message
        // "init json error". Because the whole list is compared, no other callback may have been
        // recorded.
        new JCMobadInitAdapter().startInitAdChannelSDK("not json", ListenerRecorder.of(ChannelSDKNotifyInterface.class, events));
        assertEquals(List.of("sendChannelSDKInitFailureCallback[-1, init json error]"), events);
    }

    @Test
    public void interAgentStaysReadyWhenALaterRequestFails() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // A fresh init adapter is built, so this test shares no init state with the one above.
        JCMobadInterAdapter adapter = new JCMobadInterAdapter(controller.get(), new JCMobadInitAdapter());
        List<PluginInterAgent> loaded = new ArrayList<>();
        ChannelInterLoadAdListener listener = new ChannelInterLoadAdListener() {
            @Override
            public void sendChannelRequestSuccess(PluginInterAgent agent) {
                loaded.add(agent);
            }

            @Override
            public void sendChannelRequestFailure(PluginInterAdapter failed, String code, String msg) {
            }
        };
        adapter.requestInterAd("mobad_inter_1", "", "", listener);
        // Idling lets the first request's success reach the listener; without it, loaded could
        // still be empty when get(0) is called.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.requestInterAd("mobad_inter_2", "", "", listener);
        // the SDK answers the second request with no fill
        adapter.onAdFailed(-1, "no fill");
        // The agent from the first request must stay ready even though the adapter's failure
        // callback fired for the later request.
        assertTrue(loaded.get(0).isReady());
        controller.pause().stop().destroy();
    }
}
