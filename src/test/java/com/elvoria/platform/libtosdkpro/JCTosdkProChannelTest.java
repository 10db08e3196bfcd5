/*
 * Each test first clears the static state of the framework, the link and the channel. It then
 * creates the router provider, binds RemoteService inside the process and sets a plain Activity as
 * the game's main activity. Most tests write an ad config straight into the jcext cache, run
 * ADService.init, and drive one ad type through JCRouter. Replies come back on the link's thread,
 * so await keeps idling the main looper until its condition holds. launched picks off the activity
 * the ad process asked to start and builds it. tearDown destroys every activity still alive and
 * drops LocalClient's remote binder, so the next test binds afresh.
 */
package com.elvoria.platform.libtosdkpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.addthree.nativead.api.ATNativeAdView;
import com.elvoria.ListenerRecorder;
import com.elvoria.base.api.JCChannel;
import com.elvoria.base.api.adapter.PluginNativeAdapter;
import com.elvoria.base.api.agent.PluginNativeAgent;
import com.elvoria.base.api.callback.ChannelSDKNotifyInterface;
import com.elvoria.base.api.callback.ChannelNativeLoadListener;
import com.elvoria.common.aidl.LocalClient;
import com.elvoria.common.aidl.RemoteCallbackHandler;
import com.elvoria.common.aidl.RemoteNativeViewSaver;
import com.elvoria.common.aidl.RemoteService;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.utils.SharedPreferencesUtil;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.core.ADProducerManager;
import com.elvoria.framework.core.ADQueueManager;
import com.elvoria.framework.core.plugin.PluginAdapterManager;
import com.elvoria.framework.core.plugin.PluginInterAdapterManager;
import com.elvoria.framework.core.plugin.PluginNativeAdapterManager;
import com.elvoria.framework.core.plugin.PluginRewardVideoAdapterManager;
import com.elvoria.framework.core.plugin.PluginSplashAdapterManager;
import com.elvoria.gameadapter.api.JCInter;
import com.elvoria.gameadapter.api.JCNativeAd;
import com.elvoria.gameadapter.api.JCRewardVideo;
import com.elvoria.gameadapter.api.JCSplash;
import com.elvoria.gameadapter.listener.JCInitListener;
import com.elvoria.gameadapter.listener.JCInterstitialListener;
import com.elvoria.gameadapter.listener.JCNativeListener;
import com.elvoria.gameadapter.listener.JCRewardVideoListener;
import com.elvoria.gameadapter.listener.JCSplashListener;
import com.elvoria.platform.libtosdkpro.expressnative.JCTosdkLocalNativeAgent;
import com.elvoria.platform.libtosdkpro.inter.JCTosdkInterBearerActivity;
import com.elvoria.platform.libtosdkpro.inter.JCTosdkRemoteInterAdapter;
import com.elvoria.platform.libtosdkpro.rewardvideo.JCTosdkRewardVideoBearerActivity;
import com.elvoria.platform.libtosdkpro.splash.JCTosdkLocalSplashAdapter;
import com.elvoria.platform.libtosdkpro.splash.JCTosdkRemoteSplashActivity;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.ADService;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The TopOn jobs as the game reaches them (JCRouter.getADService()), through LocalClient, RemoteService and the
 * JCTosdkProRouter provider to the com.addthree stand-in, and back to the game's listener. Robolectric runs both
 * sides in one process; the test plays the system: it binds RemoteService, creates the provider and launches the
 * activities the ad process starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JCTosdkProChannelTest {

    /**
     * The authority the JCTosdkProRouter provider is set up under for these tests.
     */
    private static final String AUTHORITY = "com.elvoria.demo.JCTosdkProRouter";

    private Application app;
    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every controller the test builds, so tearDown can destroy the ones still alive; index 0 is
     * always the main activity from setUp.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    /** The system's part under Robolectric: the ad process's provider created, and RemoteService bound in this process. */
    public static void bindAdProcess(Application app) {
        // setupContentProvider creates and attaches the provider the way the system would. The
        // binder that RemoteService returns from onBind is then registered with the shadow
        // application, so a bindService for RemoteService gets this in-process service.
        Robolectric.setupContentProvider(JCTosdkProRouter.class, AUTHORITY);
        Intent intent = new Intent(app, RemoteService.class);
        IBinder binder = Robolectric.buildService(RemoteService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class), binder);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before anything touches the singletons, so state left by an earlier test, even a
        // failed one, doesn't leak in.
        reset();
        app = RuntimeEnvironment.getApplication();
        bindAdProcess(app);
        SDKContext.getInstance().setApplication(app);
        // setApplication comes first, so the application is already in place when init runs.
        SDKContext.getInstance().init(app);
        activities.add(Robolectric.buildActivity(Activity.class).setup());
        activity = (Activity) activities.get(0).get();
        // The ad calls in the tests reach the game's activity through SDKContext.
        SDKContext.getInstance().setELVORIAMainActivity(activity);
        // Runs work that setup posted to the main looper before a test begins.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys only what is still alive; the splash test destroys its activity itself.
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Clears again after the test, so the next class in this process doesn't inherit this
        // one's adapters, queues or callbacks.
        reset();
        // the ad process goes away with the test: the next one binds anew
        field(LocalClient.class, "mRemote").set(null, null);
    }

    /** The framework, the link and the channel keep process-wide state: each test starts from none. */
    private static void reset() throws Exception {
        // Sets the init and loading flags back to false and removes the config, so the next
        // ADService.init runs its whole path again.
        ADContext context = ADContext.getInstance();
        for (String name : new String[]{"initFlag", "loadingFlag"}) {
            ((AtomicBoolean) field(ADContext.class, name).get(context)).set(false);
        }
        field(ADContext.class, "adConfig").set(context, null);
        // The queue and producer maps are static fields, hence the null target; they are cleared
        // in place.
        for (String name : new String[]{"interQueueMap", "videoQueueMap"}) {
            ((Map<?, ?>) field(ADQueueManager.class, name).get(null)).clear();
        }
        for (String name : new String[]{"interProducerMap", "videoProducerMap"}) {
            ((Map<?, ?>) field(ADProducerManager.class, name).get(null)).clear();
        }
        // The SDK adapter map is emptied outright; the per-type adapter maps lose only their TopOn
        // entries.
        PluginAdapterManager.sdkAdapterMap.clear();
        PluginInterAdapterManager.interAdapterMap.remove(JCChannel.CHANNEL_TOPON);
        PluginRewardVideoAdapterManager.videoAdapterMap.remove(JCChannel.CHANNEL_TOPON);
        PluginSplashAdapterManager.Companion.getSplashAdapterMap().remove(JCChannel.CHANNEL_TOPON);
        PluginNativeAdapterManager.Companion.getNativeAdapterMap().remove(JCChannel.CHANNEL_TOPON);
        ((Collection<?>) field(LocalClient.class, "mCallbacks").get(null)).clear();
        ((Collection<?>) field(LocalClient.class, "mPending").get(null)).clear();
        ((Collection<?>) field(RemoteCallbackHandler.class, "mCallbacks").get(RemoteCallbackHandler.getInstance())).clear();
        // Lets the TopOn SDK init run again in the next test.
        JCTosdkProAdHelper.isInited = false;
    }

    /**
     * Opens a private field through reflection; callers read static fields with a null target.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }


    /** Replies come back on the link's thread: run the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 10 s wall-clock limit. Each round idles the main looper, so replies posted to it are
        // delivered, then sleeps 10 ms so the link's thread can move on.
        long end = System.currentTimeMillis() + 10000;
        boolean met;
        // met keeps the last check, so the assert reports how things stood when the loop ended
        // instead of checking again.
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails the test if the condition didn't hold within the limit.
        assertTrue(met);
    }

    private void await(String event) throws InterruptedException {
        await(() -> events.contains(event));
    }

    /**
     * area("i1", "interstitial", "tosdk_inter_i1") gives one entry keyed "i1" of ad_type
     * interstitial, with a single ad id "tosdk_inter_i1" on channel tosdk, priority 0, status 1,
     * and an empty info; an empty adid gives an ad id key of "".
     */
    private static String area(String areaId, String type, String adid) {
        return "\"" + areaId + "\":{\"ad_type\":\"" + type + "\",\"" + adid
                + "\":{\"ad_channel\":\"tosdk\",\"priority\":0,\"status\":1},\"info\":{}}";
    }

    private ADService ads() {
        return JCRouter.getInstance().getADService();
    }

    /** The config as a cached one, then ADService.init as InAppController calls it. */
    private void start(String appKey, String... areas) throws InterruptedException {
        // Without areas the config holds only the init block; otherwise the areas follow it after
        // a comma. The appkey is up to the test, and an empty one makes the init fail.
        String config = "{\"init\":{\"tosdk\":{\"appid\":\"a5f01\",\"appkey\":\"" + appKey + "\"}}"
                + (areas.length == 0 ? "" : "," + String.join(",", areas)) + "}";
        // Stored under the jcext preferences as JC_SPU_AD_CONFIG, where init reads the cached
        // config.
        SharedPreferencesUtil.putString(app, "jcext", "JC_SPU_AD_CONFIG", config);
        ads().init(ListenerRecorder.of(JCInitListener.class, events));
        // Init answers exactly once, with success or failure, so the first event is enough to wait
        // for.
        await(() -> !events.isEmpty());
    }

    /** The system's part: launch the activity the ad process asked for. */
    private <A extends Activity> ActivityController<A> launched(Class<A> type) throws InterruptedException {
        // A one-slot array lets the lambda hand the started intent out.
        Intent[] next = new Intent[1];
        // The ad process starts the activity after some delay, so keep polling the shadow
        // application's queue of started activities.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Fails if some other activity was started first.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Built from the intent the ad process sent, so its extras reach the activity.
        ActivityController<A> controller = Robolectric.buildActivity(type, next[0]).setup();
        activities.add(controller);
        return controller;
    }

    @Test
    public void initIsAnsweredFromTheAdProcess() throws Exception {
        start("k1");
        // The listener got initSuccess and nothing else.
        assertEquals(List.of("initSuccess"), events);
    }

    @Test
    public void initWithoutAppKeyFails() throws Exception {
        start("");
        // The empty appkey turns into code -1 with the channel's failure message.
        assertEquals(List.of("initFailure[-1, 初始化失败]"), events);
    }

    @Test
    public void initWithMalformedJsonFails() throws Exception {
        // Goes straight to the init adapter with text that isn't JSON, without ADService and
        // without a cached config.
        new JCTosdkProInitAdapter().startInitAdChannelSDK("not json",
                ListenerRecorder.of(ChannelSDKNotifyInterface.class, events));
        await(() -> !events.isEmpty());
        assertEquals(List.of("sendChannelSDKInitFailureCallback[-1, 初始化失败]"), events);
    }

    @Test
    public void interstitialLoadFinishesTheActivityOfEachLoad() throws Exception {
        // Two loads of the same ad id, each given its own fresh activity; after its load, each
        // activity has to be finishing, not only the first.
        activities.add(Robolectric.buildActivity(Activity.class).setup());
        Activity first = (Activity) activities.get(1).get();
        JCTosdkRemoteInterAdapter.requestInterAd(first, "tosdk_inter_twice");
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());
        activities.add(Robolectric.buildActivity(Activity.class).setup());
        Activity second = (Activity) activities.get(2).get();
        JCTosdkRemoteInterAdapter.requestInterAd(second, "tosdk_inter_twice");
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        start("k1", area("i1", "interstitial", "tosdk_inter_i1"));
        // Wait until the interstitial is loaded, then attach the listener and clear the init
        // event, so only the show callbacks are checked.
        JCInter inter = ads().createInterAd(app, "i1");
        await(inter::isReady);
        inter.setInterListener(ListenerRecorder.of(JCInterstitialListener.class, events));
        events.clear();

        inter.show(activity);
        // The show asks the ad process to start the bearer activity, and launched builds it the
        // way the system would.
        Activity bearer = launched(JCTosdkInterBearerActivity.class).get();
        await("onClosedInter[true]");
        // Only the first three events are compared; a reload's answer may come after them.
        assertEquals(List.of("onShowInterSuccess", "onShowInterVideoSuccess", "onClosedInter[true]"),
                events.subList(0, 3));
        // The bearer activity finishes itself once the ad has closed.
        assertTrue(bearer.isFinishing());
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndClosesOnce() throws Exception {
        start("k1", area("v1", "reward_video", "tosdk_video_v1"));
        JCRewardVideo video = ads().createRewardVideoAd(app, "v1");
        await(video::isReady);
        video.setRewardVideoListener(ListenerRecorder.of(JCRewardVideoListener.class, events));
        events.clear();

        video.show(activity);
        Activity bearer = launched(JCTosdkRewardVideoBearerActivity.class).get();
        await("onVideoClosed");
        // the 50 s stand-by close is dropped once the ad has closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(100);
        List<String> shown = new ArrayList<>(events);
        // A reload's success can arrive at any point, so it is taken out before the order is
        // compared.
        shown.remove("onRequestVideoSuccess");
        assertEquals(List.of("onShowVideoSuccess", "onShowVideoEnd", "onRewarded[true]", "onVideoClosed"), shown);
        assertTrue(bearer.isFinishing());
    }

    @Test
    public void nativeLoadsRendersIntoTheContainerAndIsDestroyed() throws Exception {
        start("k1", area("n1", "native", "tosdk_native_n1"));
        JCNativeAd nativeAd = ads().createNativeAd(activity, "n1", ListenerRecorder.of(JCNativeListener.class, events));
        // Asks for a 300 x 200 ad.
        nativeAd.loadNativeAd(300, 200);
        await("onRequestNativeSuccess");

        FrameLayout container = new FrameLayout(activity);
        // The container goes into the activity's content at 600 x 400, so it is attached to a
        // window when the ad is rendered into it.
        activity.addContentView(container, new ViewGroup.LayoutParams(600, 400));
        nativeAd.renderExpress(container);
        await("onShowNativeSuccess");
        // the ad process found the container under the area id the request carried
        assertSame(container, RemoteNativeViewSaver.getRemoteNativeContent("n1"));
        ATNativeAdView adView = (ATNativeAdView) container.getChildAt(0);
        TextView creative = (TextView) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        assertEquals("tosdk_native_n1", creative.getText().toString());

        nativeAd.destroy();
        ShadowLooper.idleMainLooper();
        // A render after destroy has no agent left and fails with 50001; the render success logged
        // earlier names the container the game gave, matched by its identity hash.
        nativeAd.render();
        // the game is handed the container it gave
        assertTrue(events.get(2), events.remove(2).startsWith("onRenderSuccess[android.widget.FrameLayout{"
                + Integer.toHexString(System.identityHashCode(container))));
        // The onRenderSuccess entry was taken out above, so the rest must match in this exact
        // order.
        assertEquals(List.of("initSuccess", "onRequestNativeSuccess", "onShowNativeSuccess",
                "onRenderFailure[50001, ELVORIA native ad ready agent is null]"), events);
    }

    @Test
    public void nativeRendersIntoItsOwnContainerAndASizelessRequestFails() throws Exception {
        start("k1", area("n2", "native", "tosdk_native_n2"));
        JCNativeAd nativeAd = ads().createNativeAd(activity, "n2", ListenerRecorder.of(JCNativeListener.class, events));
        nativeAd.loadNativeAd(300, 200);
        await("onRequestNativeSuccess");
        // no container handed over: the agent's own container is rendered into and handed to the game
        nativeAd.render();
        await("onShowNativeSuccess");
        // The container the ad process kept for area n2; the game's render success must name this
        // same object.
        View rendered = RemoteNativeViewSaver.getRemoteNativeContent("n2");
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("onRenderSuccess[android.widget.FrameLayout{"
                + Integer.toHexString(System.identityHashCode(rendered)))));
        // A single render leaves exactly one ad view in that container.
        assertEquals(1, ((ViewGroup) rendered).getChildCount());

        // a request without a size is refused in the ad process
        PluginNativeAdapter adapter = PluginNativeAdapterManager.Companion.getNativeAdapterMap().get(JCChannel.CHANNEL_TOPON);
        List<String> failures = new CopyOnWriteArrayList<>();
        // Calls the TopOn adapter directly and passes "{}" for both JSON arguments, so no width or
        // height reaches the ad process.
        adapter.requestNativeAd("tosdk_native_nosize", "{}", "{}", new ChannelNativeLoadListener() {
            @Override
            public void sendChannelRequestSuccess(PluginNativeAgent<?> agent) {
                failures.add("success");
            }

            @Override
            public void sendChannelRequestFailure(PluginNativeAdapter failed, String code, String msg) {
                failures.add(code + ":" + msg);
            }
        });
        await(() -> !failures.isEmpty());
        // Refused with code 100002 and the size message; no success is reported.
        assertEquals(List.of("100002:tosdk native size error"), failures);
    }

    @Test
    public void nativeLoadOfASharedAdIdAnswersTheAreaThatAsked() throws Exception {
        // Two areas share one ad id. n4 loads first, and the later load for n5 must answer n5's
        // own listener.
        start("k1", area("n4", "native", "tosdk_native_shared"), area("n5", "native", "tosdk_native_shared"));
        ads().createNativeAd(activity, "n4", ListenerRecorder.of(JCNativeListener.class, events)).loadNativeAd(300, 200);
        await("onRequestNativeSuccess");
        List<String> second = new CopyOnWriteArrayList<>();
        JCNativeAd nativeAd = ads().createNativeAd(activity, "n5", ListenerRecorder.of(JCNativeListener.class, second));
        nativeAd.loadNativeAd(300, 200);
        await(() -> second.contains("onRequestNativeSuccess"));
        nativeAd.render();
        await(() -> second.contains("onShowNativeSuccess"));
        // The render for n5 goes into n5's container, which holds exactly one ad view.
        assertEquals(1, ((ViewGroup) RemoteNativeViewSaver.getRemoteNativeContent("n5")).getChildCount());
    }

    @Test
    public void nativeDestroyedBeforeRenderLeavesTheLink() throws Exception {
        start("k1", area("n6", "native", "tosdk_native_n6"));
        JCNativeAd nativeAd = ads().createNativeAd(activity, "n6", ListenerRecorder.of(JCNativeListener.class, events));
        nativeAd.loadNativeAd(300, 200);
        await("onRequestNativeSuccess");
        nativeAd.destroy();
        ShadowLooper.idleMainLooper();
        // After destroy, no local native agent stays registered among LocalClient's callbacks.
        for (Object callback : (Collection<?>) field(LocalClient.class, "mCallbacks").get(null)) {
            assertFalse(callback instanceof JCTosdkLocalNativeAgent);
        }
    }

    @Test
    public void splashCloseBeforeAnyReplyIsTaken() throws Exception {
        start("k1", area("s3", "splash", "tosdk_splash_s3"));
        ads().createSplashAd(activity, "s3");
        // createSplashAd has put the TopOn splash adapter into the static map; its LocalClient
        // callback gets the message below with no earlier reply, and the test passes if that
        // doesn't throw.
        Object adapter = PluginSplashAdapterManager.Companion.getSplashAdapterMap().get(JCChannel.CHANNEL_TOPON);
        // the user left the splash before it was shown: the close is the first thing the adapter hears
        ((LocalClient.Callback) field(JCTosdkLocalSplashAdapter.class, "mLocalClientCallback").get(adapter))
                .onReceiveWhat(16);
    }

    @Test
    public void splashShowsInItsActivityAndCloses() throws Exception {
        // A native area is configured as well, so its reply can arrive while the splash is still
        // open.
        start("k1", area("s1", "splash", "tosdk_splash_s1"), area("n3", "native", "tosdk_native_n3"));
        JCSplash splash = ads().createSplashAd(activity, "s1");
        splash.setSplashListener(ListenerRecorder.of(JCSplashListener.class, events));
        splash.showSplash();
        // The splash activity, built from the intent the ad process sent.
        ActivityController<JCTosdkRemoteSplashActivity> controller = launched(JCTosdkRemoteSplashActivity.class);
        await("onSplashShowSuccess");
        // The container is looked up by resource name in the app's package.
        ViewGroup container = controller.get().findViewById(
                app.getResources().getIdentifier("jc_tosdk_splash_ad_container", "id", app.getPackageName()));
        // The splash ad fills the container with one view, and the activity is already finishing
        // after the show.
        assertEquals(1, container.getChildCount());
        assertTrue(controller.get().isFinishing());

        // another ad's reply in between does not take the close away from the splash
        JCNativeAd nativeAd = ads().createNativeAd(activity, "n3", ListenerRecorder.of(JCNativeListener.class, events));
        nativeAd.loadNativeAd(300, 200);
        await("onRequestNativeSuccess");
        // The close is awaited only after the splash activity has been destroyed.
        controller.pause().stop().destroy();
        await("onSplashClose");
        // The native reply falls between the show and the close, and the close still reaches the
        // splash listener.
        assertEquals(List.of("initSuccess", "onSplashShowSuccess", "onRequestNativeSuccess", "onSplashClose"), events);
    }

    @Test
    public void anEmptyAdIdIsRejectedWithItsCode() throws Exception {
        // Area s2 is configured with an empty ad id.
        start("k1", area("s2", "splash", ""));
        JCSplash splash = ads().createSplashAd(activity, "s2");
        splash.setSplashListener(ListenerRecorder.of(JCSplashListener.class, events));
        splash.showSplash();
        // The failure comes at once with code 10001, without awaiting or idling the looper.
        assertEquals(List.of("initSuccess", "onSplashShowFailure[10001, Topon Splash adid is empty.]"), events);
    }
}
