package com.elvoria.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.elvoria.ListenerRecorder;
import com.elvoria.base.api.JCChannel;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.framework.SdkBehaviorSubject;
import com.elvoria.common.framework.callback.SdkBehaviorAdapter;
import com.elvoria.common.utils.SharedPreferencesUtil;
import com.elvoria.framework.bean.BaseAd;
import com.elvoria.framework.control.ADConfig;
import com.elvoria.framework.core.ADProducerManager;
import com.elvoria.framework.core.ADQueueManager;
import com.elvoria.framework.core.plugin.PluginAdapterManager;
import com.elvoria.gameadapter.api.JCBanner;
import com.elvoria.gameadapter.api.JCInter;
import com.elvoria.gameadapter.api.JCRewardVideo;
import com.elvoria.gameadapter.api.JCSplash;
import com.elvoria.gameadapter.listener.JCBannerListener;
import com.elvoria.gameadapter.listener.JCInitListener;
import com.elvoria.gameadapter.listener.JCInterstitialListener;
import com.elvoria.gameadapter.listener.JCRewardVideoListener;
import com.elvoria.gameadapter.listener.JCSplashListener;
import com.elvoria.platform.libtosdkpro.JCTosdkProChannelTest;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.ADService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

/**
 * The ad jobs through ADService as InAppServiceImpl calls it, down to the MobAd stand-in and back to
 * the game's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADServiceImplTest {

    private Application app;
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Filled by ListenerRecorder with each call's method name and its arguments, as in
     * "onClosedInter[true]".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SDKContext.getInstance().setApplication(app);
        SDKContext.getInstance().init(app);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // The SDK is given the application and initialized before the activity is set as the main
        // activity that the ads show on.
        SDKContext.getInstance().setELVORIAMainActivity(activity);
        // ADContext and the per-area queues are process-wide: start each test from nothing
        ADContext context = ADContext.getInstance();
        // Both flags go back to false and the config is dropped so that init runs fully again.
        // Otherwise an earlier test's state could answer it.
        for (String name : new String[]{"initFlag", "loadingFlag"}) {
            ((AtomicBoolean) field(ADContext.class, name).get(context)).set(false);
        }
        field(ADContext.class, "adConfig").set(context, null);
        // The adapter map and the static queue and producer maps are emptied so that no earlier
        // test's loaded ads remain. Passing null to get works only because those fields are
        // static.
        PluginAdapterManager.sdkAdapterMap.clear();
        for (String name : new String[]{"interQueueMap", "videoQueueMap"}) {
            ((Map<?, ?>) field(ADQueueManager.class, name).get(null)).clear();
        }
        for (String name : new String[]{"interProducerMap", "videoProducerMap"}) {
            ((Map<?, ?>) field(ADProducerManager.class, name).get(null)).clear();
        }
    }

    @After
    public void tearDown() {
        // Destroys the activity so that it does not outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * Looks up a field declared on the owner class itself, not an inherited one, and opens it for
     * reflective reads and writes.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }


    /**
     * One ad source entry, for example source("mobad_i1", 0) gives
     * "mobad_i1":{"ad_channel":"mobad","priority":0,"status":1}.
     */
    private static String source(String adid, int priority) {
        return "\"" + adid + "\":{\"ad_channel\":\"mobad\",\"priority\":" + priority + ",\"status\":1}";
    }

    /**
     * One ad area with its type, its sources and an info block. The block's height of 50 is what
     * the banner test finds as 50 dp.
     */
    private static String area(String areaId, String type, String... sources) {
        return "\"" + areaId + "\":{\"ad_type\":\"" + type + "\"," + String.join(",", sources)
                + ",\"info\":{\"location\":\"top\",\"width\":320,\"height\":50}}";
    }

    /**
     * Wraps the areas with MobAd init params that include both appid and appsecret.
     */
    private static String config(String... areas) {
        return "{\"init\":{\"mobad\":{\"appid\":\"3001\",\"appsecret\":\"secret\"}},"
                + String.join(",", areas) + "}";
    }

    private ADService ads() {
        return JCRouter.getInstance().getADService();
    }

    /** The config as a cached one from an earlier run, then ADService.init as InAppController calls it. */
    private void start(String config) {
        // Stored under the key init reads as the cached config, and it must be written before
        // init.
        SharedPreferencesUtil.putString(app, "jcext", "JC_SPU_AD_CONFIG", config);
        ads().init(ListenerRecorder.of(JCInitListener.class, events));
    }

    @Test
    public void initFetchesTheConfigFromTheBackendAndAnswersSuccess() throws Exception {
        StandInServer.start();
        // the backend's config also starts TopOn, which answers from its ad process
        JCTosdkProChannelTest.bindAdProcess(app);
        ads().init(ListenerRecorder.of(JCInitListener.class, events));
        // The backend answers on another thread, so the loop idles the main looper every 20 ms
        // until an event arrives or 30 s pass.
        long end = System.currentTimeMillis() + 30000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("initSuccess"), events);
        String cached = SharedPreferencesUtil.getString(app, "jcext", "JC_SPU_AD_CONFIG", "");
        // The cached config is the backend's, which holds area 111 with a MobAd interstitial
        // source.
        assertEquals("mobad", new JSONObject(cached).getJSONObject("111")
                .getJSONObject("mobad_inter_111").getString("ad_channel"));
        // a second init is answered at once
        events.clear();
        ads().init(ListenerRecorder.of(JCInitListener.class, events));
        // No idle is needed: an init after a successful one calls the listener at once.
        assertEquals(Arrays.asList("initSuccess"), events);
    }

    @Test
    public void initFailureOfTheChannelSdkReachesTheListener() {
        // no appsecret in the MobAd init params
        start("{\"init\":{\"mobad\":{\"appid\":\"3001\"}}," + area("i0", "interstitial", source("mobad_i0", 0)) + "}");
        ShadowLooper.idleMainLooper();
        // MobAd's own init check, which requires both appid and appsecret, reaches the game's
        // listener with code -1.
        assertEquals(Arrays.asList("initFailure[-1, appid or appsecret is null]"), events);
    }

    @Test
    public void configIsParsedIntoAreasByPriority() {
        // Area 7 lists c (priority 2), a (0), off (status 0), other (an unknown channel) and b
        // (tosdk, 1). The expected chain is a, b, c, so entries that are off or on an unknown
        // channel are dropped. Each remaining entry carries the area's info as its ext info.
        // "nope" in init is not a known channel, so only MobAd is listed for init.
        ADConfig adConfig = new ADConfig("{\"init\":{\"mobad\":{\"appid\":\"1\"},\"nope\":{}},"
                + "\"7\":{\"ad_type\":\"banner\",\"c\":{\"ad_channel\":\"mobad\",\"priority\":2,\"status\":1},"
                + "\"a\":{\"ad_channel\":\"mobad\",\"priority\":0,\"status\":1},"
                + "\"off\":{\"ad_channel\":\"mobad\",\"priority\":1,\"status\":0},"
                + "\"other\":{\"ad_channel\":\"elsewhere\",\"priority\":1,\"status\":1},"
                + "\"b\":{\"ad_channel\":\"tosdk\",\"priority\":1,\"status\":1},\"info\":{\"width\":320}},"
                + "\"8\":{\"ad_type\":\"native\",\"n\":{\"ad_channel\":\"tosdk\",\"priority\":0,\"status\":1}}}");
        List<String> order = new ArrayList<>();
        // The chain is walked through next() from the highest-priority source.
        for (BaseAd ad = adConfig.getADByAreaIdWithPriority("7", ADConfig.TYPE_BANNER); ad != null; ad = ad.next()) {
            order.add(ad.getAdid() + ":" + ad.getJcChannel().getChannelName() + ":" + ad.getExtInfo());
        }
        assertEquals(Arrays.asList("a:mobad:{\"width\":320}", "b:tosdk:{\"width\":320}", "c:mobad:{\"width\":320}"), order);
        // Asking for the area under a type it is not configured for gives null.
        assertNull(adConfig.getADByAreaIdWithPriority("7", ADConfig.TYPE_INTER));
        // The tosdk channel name maps to CHANNEL_TOPON, and native areas are read through their
        // own getter.
        assertEquals(JCChannel.CHANNEL_TOPON, adConfig.getNativeAdByAreaIdWithPriority("8").getJcChannel());
        assertEquals(Arrays.asList(JCChannel.CHANNEL_MOBAD), adConfig.getInitChannels());
        assertEquals("{\"appid\":\"1\"}", adConfig.getInitParams(JCChannel.CHANNEL_MOBAD));
    }

    @Test
    public void interstitialIsReadyThenShownAndClosed() {
        List<String> behaviour = new ArrayList<>();
        // Records the SDK-wide behaviour events that the interstitial's show and close send out,
        // apart from its listener.
        SdkBehaviorSubject.getInstance().registerSdkBehavior(new SdkBehaviorAdapter() {
            @Override
            public void showInterSuccess() {
                behaviour.add("showInterSuccess");
            }

            @Override
            public void closeInter() {
                behaviour.add("closeInter");
            }
        });
        start(config(area("i1", "interstitial", source("mobad_i1", 0))));
        JCInter inter = ads().createInterAd(app, "i1");
        inter.setInterListener(ListenerRecorder.of(JCInterstitialListener.class, events));
        ShadowLooper.idleMainLooper();
        assertTrue(inter.isReady());

        inter.show(activity);
        ShadowLooper.idleMainLooper();
        // The closing "onRequestInterSuccess" is the replacement ad loaded after the close.
        assertEquals(Arrays.asList("initSuccess", "onRequestInterSuccess", "onShowInterSuccess",
                "onClosedInter[true]", "onRequestInterSuccess"), events);
        assertEquals(Arrays.asList("showInterSuccess", "closeInter"), behaviour);
        // the next one was loaded after the close
        assertTrue(ads().createInterAd(app, "i1").isReady());
    }

    @Test
    public void rewardVideoRewardsThenCloses() {
        start(config(area("v1", "reward_video", source("mobad_v1", 0))));
        JCRewardVideo video = ads().createRewardVideoAd(app, "v1");
        video.setRewardVideoListener(ListenerRecorder.of(JCRewardVideoListener.class, events));
        ShadowLooper.idleMainLooper();
        assertTrue(video.isReady());
        // The load events are dropped so that only the show sequence is compared.
        events.clear();

        video.show(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onShowVideoSuccess", "onShowVideoEnd", "onRewarded[true]", "onVideoClosed",
                "onRequestVideoSuccess"), events);
    }

    @Test
    public void bannerLoadsShowsAndToggles() {
        start(config(area("b1", "banner", source("mobad_b1", 0))));
        // Idling before the banner is created lets init finish first.
        ShadowLooper.idleMainLooper();
        JCBanner banner = ads().createBannerAd(app, "b1");
        banner.setBannerListener(ListenerRecorder.of(JCBannerListener.class, events));
        banner.loadBanner();
        ShadowLooper.idleMainLooper();
        banner.showBanner(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("initSuccess", "onRequestBannerSuccess", "onShowBannerSuccess"), events);

        View view = banner.getBannerView();
        assertNotNull(view.getParent());
        // The banner's parent is sized from the config's height of 50, converted to pixels by the
        // display density; the 1 px tolerance allows for rounding.
        assertEquals(50 * activity.getResources().getDisplayMetrics().density,
                ((View) view.getParent()).getLayoutParams().height, 1f);
        // gone and visible switch the banner view's own visibility.
        banner.gone();
        assertEquals(View.GONE, view.getVisibility());
        banner.visible();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void splashShowsAndCloses() {
        start(config(area("s1", "splash", source("mobad_s1", 0))));
        ShadowLooper.idleMainLooper();
        JCSplash splash = ads().createSplashAd(app, "s1");
        splash.setSplashListener(ListenerRecorder.of(JCSplashListener.class, events));
        // showSplash takes no activity; it shows on the main activity set in setUp.
        splash.showSplash();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("initSuccess", "onSplashShowSuccess", "onSplashClose"), events);
    }

    @Test
    public void aFailingFirstSourceFallsThroughToTheNext() {
        // the empty ad id is rejected by the MobAd adapter, the next priority loads
        start(config(area("i2", "interstitial", source("", 0), source("mobad_i2", 1))));
        JCInter inter = ads().createInterAd(app, "i2");
        inter.setInterListener(ListenerRecorder.of(JCInterstitialListener.class, events));
        ShadowLooper.idleMainLooper();
        // The first source's failure does not reach the listener; only the second source's success
        // does.
        assertTrue(inter.isReady());
        assertEquals(Arrays.asList("initSuccess", "onRequestInterSuccess"), events);
    }

    @Test
    public void anEmptyAdIdIsRejectedWithItsCode() {
        start(config(area("v2", "reward_video", source("", 0))));
        JCRewardVideo video = ads().createRewardVideoAd(app, "v2");
        video.setRewardVideoListener(ListenerRecorder.of(JCRewardVideoListener.class, events));
        ShadowLooper.idleMainLooper();
        assertFalse(video.isReady());
        // With a single source there is nothing to fall through to, so the MobAd adapter's code
        // 20041 and its message reach the listener.
        assertEquals(Arrays.asList("initSuccess", "onRequestVideoFailure[20041, MobAd adid is empty]"), events);
    }
}
