package com.elvoria.inapp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvoria.base.api.callback.ChannelNativeEventListener;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.framework.SdkBehaviorSubject;
import com.elvoria.common.framework.callback.SdkBehaviorAdapter;
import com.elvoria.framework.ADContext;
import com.elvoria.framework.core.plugin.PluginNativeAdapterManager;
import com.elvoria.framework.impl.JCNativeAdImpl;
import com.elvoria.inapp.InAppHost;
import com.elvoria.plugin.ELVORIAProxy;
import com.elvoria.plugin.HostExample;
import com.elvoria.router.JCRouter;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The ads the strategies show by themselves once the game has started: the splash on each return to the
 * foreground, the strong banner, the native float and the forced interstitial and reward video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppAutoAdsTest {
    private ActivityController<HostExample.ELVORIAMainActivity> game;

    @BeforeClass
    public static void standIn() throws Exception {
        StandInServer.start();
    }

    /** The app strategy of the stand-in with every strategy-driven ad off, then the given keys. */
    private void start(String otherStrategy, String adConfig, Object... appStrategy) throws Exception {
        List<Object> keys = new ArrayList<>(Arrays.asList("banner_strong_status", 0, "inter_strong_status", 0,
                "video_strong_status", 0, "splash_areaId", ""));
        keys.addAll(Arrays.asList(appStrategy));
        InAppHost.start(InAppHost.backend("appstrategy", keys.toArray()), otherStrategy,
                adConfig == null ? InAppHost.backend("adconfig") : adConfig);
        game = Robolectric.buildActivity(HostExample.ELVORIAMainActivity.class).setup();
        InAppHost.adProcessUp();
        idle(Duration.ZERO);
    }

    @After
    public void finishGame() throws Exception {
        InAppHost.stop(game);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static int logged(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JCExtLog")) {
            n += item.msg.startsWith(message) ? 1 : 0;
        }
        return n;
    }

    private void backToForeground() {
        game.pause().stop();
        game.restart().resume();
        idle(Duration.ZERO);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Once the ads are ready and the game is in front: a splash, then one on each return to the foreground
    // unless one came less than 10 s before or an interstitial or reward video holds it back.
    @Test
    public void splashOnReturnToTheForegroundGatedBy10sAndTheFlag() throws Exception {
        start("{}", null, "splash_areaId", "789");
        InAppHost.await(() -> logged("In-app close splash") == 1);
        assertEquals(1, logged("In-app show splash success"));

        backToForeground();
        assertEquals(1, logged("In-app show splash success"));

        // 10 s on, but an interstitial or reward video on screen says no
        InAppSplashController splash = InAppSplashController.getInstance();
        Field shown = InAppSplashController.class.getDeclaredField("showSplashTime");
        shown.setAccessible(true);
        shown.setLong(splash, shown.getLong(splash) - 10000);
        JCRouter.getInstance().getInAppService().notAllowToShowSplash();
        backToForeground();
        assertEquals(1, logged("In-app show splash success"));

        JCRouter.getInstance().getInAppService().allowToShowSplash();
        backToForeground();
        assertEquals(2, logged("In-app show splash success"));
    }

    // banner_strong_status 1: the banner is loaded and shown on the game's main activity by itself.
    @Test
    public void strongBannerShownOnTheMainActivity() throws Exception {
        start("{}", null, "banner_strong_status", 1);
        InAppHost.await(() -> logged("In-app show banner success") == 1);
        assertNotNull(find(game.get().getWindow().getDecorView(), TextView.class, "AD mobad_banner_321"));
    }

    // A banner that fails to load is asked again every 5 s, five times at most.
    @Test
    public void strongBannerRetriedFiveTimesAfterAFailure() throws Exception {
        JSONObject failing = new JSONObject("{\"ad_type\":\"banner\",\"\":{\"ad_channel\":\"mobad\",\"priority\":0,"
                + "\"status\":1},\"info\":{}}");
        start("{}", InAppHost.backend("adconfig", "322", failing), "banner_strong_status", 1, "banner_areaId", "322");
        InAppHost.await(() -> logged("In-app request banner failure") == 1);
        idle(Duration.ofSeconds(4));
        assertEquals(1, logged("In-app request banner failure"));
        idle(Duration.ofSeconds(2));
        assertEquals(2, logged("In-app request banner failure"));
        idle(Duration.ofSeconds(60));
        assertEquals(6, logged("In-app request banner failure"));
    }

    // A banner whose first show fails (the main activity gone when the load answers) is shown by the next load, on
    // the next return to the foreground.
    @Test
    public void strongBannerShownByTheLoadAfterAFailedShow() throws Exception {
        start("{}", null, "banner_strong_status", 1);
        InAppHost.await(() -> logged("In-app show banner success") == 1);
        InAppBannerController.getInstance().release();
        InAppBannerController.getInstance().tryShowBanner();
        SDKContext.getInstance().setELVORIAMainActivity(null);
        InAppHost.await(() -> logged("In-app show banner failure") == 1);
        SDKContext.getInstance().setELVORIAMainActivity(game.get());
        backToForeground();
        InAppHost.await(() -> logged("In-app show banner success") == 2);
    }

    // The other strategy's float: a 50 x 50 dp container over the main activity at native_x / native_y % of the
    // free space; its native ad (area 456 on TopOn) asked for at that size and drawn into it, and asked again
    // native_pacing ms after each show.
    @Test
    @Config(qualifiers = "xhdpi")
    public void nativeFloatPlacedByTheStrategyAndReloadedAtItsPacing() throws Exception {
        start(InAppHost.backend("otstrategy"), null);
        ViewGroup content = game.get().findViewById(android.R.id.content);
        InAppHost.await(() -> content.getChildCount() > 0);
        FrameLayout floatLay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatLay.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        game.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
        assertEquals(100, lp.width);
        assertEquals(100, lp.height);
        assertEquals(dm.widthPixels - 100, lp.leftMargin);
        assertEquals((dm.heightPixels - 100) / 2, lp.topMargin);
        assertNotNull(floatLay.getBackground());
        InAppHost.await(() -> logged("展示NativeAd成功") == 1);
        assertNotNull(find(floatLay, TextView.class, "tosdk_native_456"));
        JSONObject asked = new JSONObject(ADContext.getInstance().getAdConfig().getNativeAdByAreaIdWithPriority("456")
                .getExtInfo());
        assertEquals(50, asked.getInt("width"));
        assertEquals(50, asked.getInt("height"));

        InAppNativeFloatController floatAds = InAppNativeFloatController.getInstance();
        Field nativeAd = InAppNativeFloatController.class.getDeclaredField("mNativeAd");
        nativeAd.setAccessible(true);
        Object first = nativeAd.get(floatAds);
        idle(Duration.ofSeconds(29));
        assertSame(first, nativeAd.get(floatAds));
        idle(Duration.ofSeconds(2));
        assertNotSame(first, nativeAd.get(floatAds));

        // a rendered ad view still held by another parent moves into the float
        View adView = new View(game.get());
        new FrameLayout(game.get()).addView(adView);
        InAppNativeFloatController.FloatNativeListener listener = floatAds.new FloatNativeListener(floatLay);
        listener.onRenderSuccess(adView);
        assertSame(floatLay, adView.getParent());
    }

    // Forced interstitial every inter_showpacing s and reward video every video_showpacing s, counted from the
    // close of the last one; an interstitial the game shows puts the forced one off as well.
    @Test
    public void forcedInterAndVideoReArmedOnClose() throws Exception {
        List<String> shown = new ArrayList<>();
        SdkBehaviorSubject.getInstance().registerSdkBehavior(new SdkBehaviorAdapter() {
            @Override
            public void showInterSuccess() {
                shown.add("inter@" + SystemClock.uptimeMillis() / 1000);
            }

            @Override
            public void showRewardVideoSuccess() {
                shown.add("video@" + SystemClock.uptimeMillis() / 1000);
            }
        });
        start("{}", null, "inter_strong_status", 1, "inter_showpacing", 60, "video_strong_status", 1,
                "video_showpacing", 40);
        idle(Duration.ofSeconds(30));
        ELVORIAProxy.showInter();
        idle(Duration.ofSeconds(62));
        assertEquals(Arrays.asList("inter@30", "video@40", "video@80", "inter@90"), shown);
    }

    // The ad config's native refresh (native_refresh_status, native_pacing in s): the float's native ad is asked for
    // and drawn again native_pacing s after its show; a click is reported under its own event.
    @Test
    public void nativeRefreshedAtTheConfigPacingAndClickReportedAsClick() throws Exception {
        JSONObject area = new JSONObject(InAppHost.backend("adconfig")).getJSONObject("456");
        area.getJSONObject("info").put("native_refresh_status", 1).put("native_pacing", 10);
        start(InAppHost.backend("otstrategy"), InAppHost.backend("adconfig", "456", area));
        InAppHost.await(() -> logged("展示NativeAd成功") == 1);
        idle(Duration.ofSeconds(11));
        InAppHost.await(() -> logged("展示NativeAd成功") >= 2);
        assertEquals(2, logged("开始请求NativeAd"));

        Object nativeAd = InAppHost.field(InAppNativeFloatController.class, "mNativeAd", Object.class,
                InAppNativeFloatController.getInstance());
        Object manager = InAppHost.field(JCNativeAdImpl.class, "mNativeAdAdapterManager", Object.class, nativeAd);
        InAppHost.field(PluginNativeAdapterManager.class, "channelNativeEventListener",
                ChannelNativeEventListener.class, manager).sendChannelClicked(null);
        List<TCAgent.Event> events = TCAgent.getEvents();
        TCAgent.Event click = events.get(events.size() - 1);
        assertEquals("event_jc_click_native", click.eventId);
        assertTrue(String.valueOf(click.params.get("msg")).contains("JCCode【60000】"));
    }

    // A forced interstitial whose time comes while none is loaded is tried again after the same pacing.
    @Test
    public void forcedInterNotReadyIsTriedAgain() throws Exception {
        JSONObject failing = new JSONObject("{\"ad_type\":\"interstitial\",\"\":{\"ad_channel\":\"mobad\","
                + "\"priority\":0,\"status\":1},\"info\":{}}");
        start("{}", InAppHost.backend("adconfig", "111", failing, "112", failing), "inter_strong_status", 1,
                "inter_showpacing", 10);
        Handler handler = InAppHost.field(InAppStrongController.class, "mHandler", Handler.class,
                InAppStrongController.getInstance());
        idle(Duration.ofSeconds(11));
        assertTrue(handler.hasMessages(0));
    }
}
