package com.elvoria.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elvoria.ListenerRecorder;
import com.elvoria.gameadapter.listener.JCRpEventListener;
import com.elvoria.inapp.InAppHost;
import com.elvoria.plugin.listener.JCProxyADListener;
import com.elvoria.plugin.listener.JCProxyPayListener;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.impl.RedPackageServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ELVORIAProxyTest {

    // Through UserServiceImpl to the game SDK's sign-in; the account stays the same.
    @Test
    public void getUserIdAnswersTheSignedInAccount() {
        String userId = ELVORIAProxy.getUserId();
        assertTrue(userId.startsWith("guest"));
        assertEquals(userId, ELVORIAProxy.getUserId());
    }

    // The game SDK answers unpaid: start, failure, finish, in that order.
    @Test
    public void payEndsUnpaid() {
        List<String> calls = new ArrayList<>();
        ELVORIAProxy.pay("{\"orderId\":\"o1\",\"amount\":600}", new JCProxyPayListener() {
            @Override
            public void onPayStart() {
                calls.add("start");
            }

            @Override
            public void onPayFinish() {
                calls.add("finish");
            }

            @Override
            public void onPaySuccess() {
                calls.add("success");
            }

            @Override
            public void onPayFailure() {
                calls.add("failure");
            }
        });
        assertEquals(Arrays.asList("start", "failure", "finish"), calls);
    }

    // The proxy catches and prints every failure, so a clean stderr shows that no call failed.
    @Test
    public void payWithoutListenerRunsThrough() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            ELVORIAProxy.pay("{\"orderId\":\"o2\"}", null);
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("Exception"));
    }

    // The router hands out one red-package service, which keeps what the game gave it.
    @Test
    public void syncRPGameInfoIsKept() {
        JCRpEventListener listener = new JCRpEventListener() {
        };
        ELVORIAProxy.syncRPGameInfo("{\"level\":3}");
        ELVORIAProxy.setJCRPEventListener(listener);
        RedPackageServiceImpl service = (RedPackageServiceImpl) JCRouter.getInstance().getRedPackageService();
        assertEquals("{\"level\":3}", service.getGameInfo());
        assertSame(listener, service.getJCRPEventListener());
    }

    @Test
    public void tipShowsToast() {
        ELVORIAProxy.tip("无广告");
        ShadowLooper.idleMainLooper();
        assertEquals("无广告", ShadowToast.getTextOfLatestToast());
    }

    // A fresh start, no reward video loaded yet: the toast, and the game's listener hears the failure.
    @Test
    public void rewardVideoWithoutAnAdTellsTheListener() throws Exception {
        List<String> calls = new ArrayList<>();
        InAppHost.start(InAppHost.backend("appstrategy"), "{}", null);
        ELVORIAProxy.setProxyADListener(ListenerRecorder.of(JCProxyADListener.class, calls));
        try {
            ELVORIAProxy.showRewardVideo();
        } finally {
            ELVORIAProxy.setProxyADListener(null);
            InAppHost.stop(null);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("无广告", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("onShowVideoFailure[20001, ELVORIA reward video is not ready]"), calls);
    }
}
