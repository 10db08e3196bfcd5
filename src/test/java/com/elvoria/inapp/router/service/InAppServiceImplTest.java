/*
 * Each test starts the host with the strong banner, interstitial and reward video turned off,
 * builds the game's main activity, brings the ad process up and idles the main looper. It then
 * clears the recorded events. ListenerRecorder records the game's listener callbacks as names,
 * with any arguments in brackets, and the asserts compare that list in order. Most calls finish
 * within one pass of the main looper, and the test reads events right after it. The native test
 * polls instead, because its answers come over the AIDL link. @After stops the host and the
 * activity.
 */
package com.elvoria.inapp.router.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.elvoria.ListenerRecorder;
import com.elvoria.framework.ADContext;
import com.elvoria.inapp.InAppContext;
import com.elvoria.inapp.InAppHost;
import com.elvoria.plugin.ELVORIAProxy;
import com.elvoria.plugin.HostExample;
import com.elvoria.plugin.listener.JCProxyADListener;
import com.elvoria.plugin.listener.JCProxyNativeListener;
import com.elvoria.router.JCRouter;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The game's ad calls through ELVORIAProxy, InAppServiceImpl and the ad framework to the MobAd stand-in and
 * back to the game's listener. The strategy-driven ads are switched off here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppServiceImplTest {
    /**
     * A CopyOnWriteArrayList, because callbacks can arrive from the link's thread while the test
     * reads or clears the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ActivityController<HostExample.ELVORIAMainActivity> game;

    @BeforeClass
    public static void standIn() throws Exception {
        StandInServer.start();
    }

    /**
     * Builds a flat key, value list: the three switch-offs first, then the test's own pairs copied
     * in after them.
     */
    private void start(Object... appStrategy) throws Exception {
        Object[] off = {"banner_strong_status", 0, "inter_strong_status", 0, "video_strong_status", 0};
        Object[] keys = Arrays.copyOf(off, off.length + appStrategy.length);
        System.arraycopy(appStrategy, 0, keys, off.length, appStrategy.length);
        InAppHost.start(InAppHost.backend("appstrategy", keys), "{}", InAppHost.backend("adconfig"));
        game = Robolectric.buildActivity(HostExample.ELVORIAMainActivity.class).setup();
        InAppHost.adProcessUp();
        // Runs the start-up work posted to the main looper, so the ads are loaded before the test
        // acts.
        ShadowLooper.idleMainLooper();
        // Drops the callbacks from start-up, so each assert sees only the calls under test.
        events.clear();
    }

    @After
    public void finishGame() throws Exception {
        InAppHost.stop(game);
    }


    // The game's listener gets the interstitial's callbacks; the splash is held back from its show till 3 s
    // after its close.
    @Test
    public void interstitialReachesTheGameAndHoldsTheSplashBackTillAfterTheClose() throws Exception {
        start();
        ELVORIAProxy.setProxyADListener(ListenerRecorder.of(JCProxyADListener.class, events));
        // The start has already loaded an interstitial, so the show needs no request before it.
        assertTrue(ELVORIAProxy.isInterReady());

        ELVORIAProxy.showInter();
        ShadowLooper.idleMainLooper();
        // The show, the close and a fresh request all arrive within one looper pass, in that
        // order.
        assertEquals(Arrays.asList("onShowInterSuccess", "onClosedInter[true]", "onRequestInterSuccess"), events);
        // Right after the close the splash is still held back; 3 s of main-looper time later it
        // may show again.
        assertFalse(InAppContext.getInstance().canShowSplash());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(InAppContext.getInstance().canShowSplash());
    }

    @Test
    public void rewardVideoRewardsTheGame() throws Exception {
        start();
        ELVORIAProxy.setProxyADListener(ListenerRecorder.of(JCProxyADListener.class, events));
        ELVORIAProxy.showRewardVideo();
        ShadowLooper.idleMainLooper();
        // The reward comes after the video end and before the close, and a new video is requested
        // after the close.
        assertEquals(Arrays.asList("onShowVideoSuccess", "onShowVideoEnd", "onRewarded[true]", "onVideoClosed",
                "onRequestVideoSuccess"), events);
    }

    // rvideo_areaId names no area of the ad config: nothing to show, the game gets a toast and the failure.
    @Test
    public void rewardVideoWithNoAdToastsAndTellsTheGame() throws Exception {
        start("rvideo_areaId", "999");
        ELVORIAProxy.setProxyADListener(ListenerRecorder.of(JCProxyADListener.class, events));
        ELVORIAProxy.showRewardVideo();
        ShadowLooper.idleMainLooper();
        // The toast text is compared exactly as the SDK sets it.
        assertEquals("无广告", ShadowToast.getTextOfLatestToast());
        // The game gets code 20001 with the not-ready message, and no show callbacks before it.
        assertEquals(Arrays.asList("onShowVideoFailure[20001, ELVORIA reward video is not ready]"), events);
    }

    @Test
    public void bannerLoadsShowsOnTheMainActivityAndToggles() throws Exception {
        start();
        ELVORIAProxy.setProxyADListener(ListenerRecorder.of(JCProxyADListener.class, events));
        ELVORIAProxy.loadBanner();
        ShadowLooper.idleMainLooper();
        ELVORIAProxy.showBanner();
        ShadowLooper.idleMainLooper();
        // The load and the show each report once to the game.
        assertEquals(Arrays.asList("onRequestBannerSuccess", "onShowBannerSuccess"), events);
        View banner = JCRouter.getInstance().getInAppService().getBannerView();
        // The banner hangs in the main activity's window, so its root view is that activity's
        // decor view.
        assertSame(game.get().getWindow().getDecorView(), banner.getRootView());

        // Hiding and showing set the banner view's visibility directly, so no looper pass is
        // needed before the asserts.
        ELVORIAProxy.goneBanner();
        assertEquals(View.GONE, banner.getVisibility());
        ELVORIAProxy.visibleBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    // The game passes height, then width, in px; the ad is asked for in dp (xhdpi: half) from TopOn over the AIDL
    // link. Request, render and the channel's show answer come back to the game's listener; once destroyed there
    // is nothing left to render.
    @Test
    @Config(qualifiers = "xhdpi")
    public void nativeRequestedRenderedAndDestroyed() throws Exception {
        start();
        // 200 px high and 600 px wide; at xhdpi the density is 2, so the request asks for 600 / 2
        // = 300 wide and 200 / 2 = 100 high.
        ELVORIAProxy.loadNativeAd(200, 600, ListenerRecorder.of(JCProxyNativeListener.class, events));
        // The answer crosses the AIDL link, so poll rather than idle the looper once.
        InAppHost.await(() -> !events.isEmpty());
        // The extInfo of area 456's chosen ad holds the size the request was sent with.
        JSONObject asked = new JSONObject(ADContext.getInstance().getAdConfig().getNativeAdByAreaIdWithPriority("456")
                .getExtInfo());
        assertEquals(300, asked.getInt("width"));
        assertEquals(100, asked.getInt("height"));

        ELVORIAProxy.renderNativeAd();
        // More than two events means the render and show answers have come in as well; their order
        // isn't fixed, hence the contains checks.
        InAppHost.await(() -> events.size() > 2);
        assertEquals("onRequestNativeSuccess", events.get(0));
        assertTrue(events.contains("onRenderSuccess"));
        assertTrue(events.toString(), events.contains("onShowNativeSuccess"));

        // After destroy the render fails at once, so the last event is read without waiting.
        ELVORIAProxy.destroyNativeAd();
        ShadowLooper.idleMainLooper();
        ELVORIAProxy.renderNativeAd();
        assertTrue(events.toString(), events.get(events.size() - 1).startsWith("onRenderFailure"));
    }
}
