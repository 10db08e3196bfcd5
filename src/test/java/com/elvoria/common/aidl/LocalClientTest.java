/*
 * Sends messages through LocalClient to a RemoteService bound inside this process and checks that
 * the replies come back to the registered callbacks. The remote handler answers each code plus
 * 100, so sent codes and replies can be told apart. The expected list also pins down the callback
 * rules: a callback that throws doesn't stop the later ones, a callback may unregister itself
 * while handling a message, a second registration of the same callback delivers nothing extra, and
 * whats arrive on the main thread.
 */
package com.elvoria.common.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.elvoria.inapp.InAppHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalClientTest {

    /**
     * Polls for up to 10 seconds and drains the main looper on each 10 ms pass, so deliveries
     * posted there can run. On timeout it returns silently and leaves the assertEquals below to
     * fail.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void messagesRoundTripThroughRemoteService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh link, as in a new process: other tests in this JVM may have left messages held (TopOn's init)
        // or the link bound, and the remote side's handlers registered (TopOn's router)
        InAppHost.freshLink();
        // the system's part: RemoteService bound in this process
        Intent intent = new Intent(app, RemoteService.class);
        // Robolectric performs no real bind, so the test creates the service itself and takes its
        // binder, then registers that binder as what bindService yields for this component.
        IBinder binder = Robolectric.buildService(RemoteService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class), binder);
        // Creating the service must already have handed the application context to
        // RemoteCallbackHandler.
        assertSame(app, RemoteCallbackHandler.getInstance().getContext());

        // remote side answers each message with its code + 100
        List<Integer> remoteGot = new CopyOnWriteArrayList<>();
        // Both overloads record the incoming code before replying, so remoteGot shows the order in
        // which messages reached the service.
        RemoteCallbackHandler.getInstance().registerCallback(new RemoteCallbackHandler.Callback() {
            @Override
            public void receive(RemoteMessage message) {
                remoteGot.add(message.what);
                RemoteCallbackHandler.getInstance().postMsg(new ClientMessage(message.what + 100, message.msg));
            }

            @Override
            public void receive(int what) {
                remoteGot.add(what);
                RemoteCallbackHandler.getInstance().postWhat(what + 100);
            }
        });

        List<String> got = new CopyOnWriteArrayList<>();
        // Throws on every delivery, and it is registered first, so each reply in got proves that
        // one callback's exception doesn't keep the others from their messages.
        LocalClient.Callback failing = new LocalClient.Callback() {
            @Override
            public void onReceiveWhat(int what) throws Exception {
                throw new Exception("not mine");
            }

            @Override
            public void onReceiveMsg(ClientMessage message) throws Exception {
                throw new Exception("not mine");
            }
        };
        // Removes itself during its first msg delivery, so it sees 103 but never the later what
        // 107.
        LocalClient.Callback once = new LocalClient.Callback() {
            @Override
            public void onReceiveWhat(int what) {
                got.add("once:" + what);
            }

            @Override
            public void onReceiveMsg(ClientMessage message) {
                got.add("once:" + message.what);
                LocalClient.unregisterCallback(this);
            }
        };
        LocalClient.Callback recorder = new LocalClient.Callback() {
            @Override
            public void onReceiveWhat(int what) {
                // on the main thread, where a callback may touch views
                got.add("what:" + what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }

            @Override
            public void onReceiveMsg(ClientMessage message) {
                got.add("msg:" + message.what + ":" + message.msg);
            }
        };
        LocalClient.registerCallback(failing);
        LocalClient.registerCallback(once);
        LocalClient.registerCallback(recorder);
        // Registered a second time, yet got holds each recorder entry once, so a repeated
        // registration adds no second delivery.
        LocalClient.registerCallback(recorder);

        // sent before the bind completes: held, then delivered once bound
        LocalClient.sendMessage(app, new RemoteMessage(3, "{\"appid\":\"1\"}"));
        // Checked before the looper runs: a held message must not reach the remote side
        // synchronously.
        assertTrue(remoteGot.isEmpty());
        // Idling the main looper lets the bind's connection callback run, which sends the held
        // message.
        shadowOf(Looper.getMainLooper()).idle();
        // Reply 103 yields two entries, one from once and one from recorder.
        waitFor(got, 2);
        // Sent after the bind, so it goes straight out; its reply 107 reaches recorder alone,
        // since once has unregistered.
        LocalClient.sendMessage(app, 7);
        waitFor(got, 3);

        assertEquals(List.of(3, 7), remoteGot);
        // Entries follow registration order, with once before recorder; the JSON comes back
        // unchanged because the remote handler copies message.msg into its reply.
        assertEquals(List.of("once:103", "msg:103:{\"appid\":\"1\"}", "what:107"), got);
        // The registry is static, so it is cleared here to keep later tests in this JVM from
        // calling these callbacks; once has already removed itself.
        LocalClient.unregisterCallback(failing);
        LocalClient.unregisterCallback(recorder);
    }
}
