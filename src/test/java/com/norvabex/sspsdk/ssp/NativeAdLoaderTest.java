/*
 * Drives each ad type end to end through NativeAdLoader under Robolectric and checks what reaches
 * the SspStandIn server. A load call's callbacks are recorded in the loads Calls. The loaded ad's
 * view is attached to the activity through show, and its interaction callbacks are recorded in
 * events. pump waits, under a label, until a callback condition holds. await waits until tracked
 * counts the expected tracking requests on the server. Every test gets a started server, an
 * installed decoder and a fresh activity and loader from setUp; the later tests drive
 * VideoPlayerView and DownloadButton on their own, and the last checks blank code ids.
 */
package com.norvabex.sspsdk.ssp;

import static com.norvabex.sspsdk.SspHost.feedSurfaces;
import static com.norvabex.sspsdk.SspHost.pump;
import static com.norvabex.sspsdk.SspTestSupport.BASE;
import static com.norvabex.sspsdk.SspTestSupport.await;
import static com.norvabex.sspsdk.SspTestSupport.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.SspHost;
import com.norvabex.sspsdk.SspTestSupport;
import com.norvabex.sspsdk.component.media.CreativeCacheManager;
import com.norvabex.sspsdk.component.player.RollAdVideoPresenter;
import com.norvabex.sspsdk.component.player.VideoPlayerView;
import com.norvabex.sspsdk.component.view.DownloadButton;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.ssp.activity.QyDetailPageActivity;
import com.norvabex.sspsdk.ssp.activity.QyTrueViewActivity;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.banner.RollAd;
import com.norvabex.sspsdk.ssp.event.PlaybackEvents;
import com.norvabex.sspsdk.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import standin.SspStandIn;

/** Each ad type through NativeAdLoader against the stand-in: load, show, report back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SspHost.DeviceMediaPlayer.class)
public class NativeAdLoaderTest {
    /**
     * Started by setUp for each test; its requests list and the tracked helper let tests count
     * what the SDK sent.
     */
    private SspStandIn server;
    private ActivityController<Activity> screen;
    private Activity activity;
    private NativeAdLoader loader;
    /**
     * Two separate recorders: loads holds load results and errors, events holds the ad's
     * interaction callbacks, so order assertions on events.names see only the ad's own callbacks.
     */
    private final SspHost.Calls loads = new SspHost.Calls();
    private final SspHost.Calls events = new SspHost.Calls();

    @Before
    public void setUp() throws Exception {
        // The server is started and the decoder installed before the activity and loader exist, so
        // every request a test makes goes to it.
        server = SspTestSupport.start();
        SspHost.installDecoder();
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        loader = new NativeAdLoader(activity);
    }

    /**
     * Builds a slot with only a code id; the code id comes back as the azd parameter that the
     * tracking counts filter on.
     */
    private static QyAdSlot slot(String code) {
        return new QyAdSlot.Builder().setCodeId(code).build();
    }

    /**
     * Attaches the view at full width and the given height, then hands it to feedSurfaces; the
     * tests pass 300 px or MATCH_PARENT.
     */
    private void show(View view, int height) {
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        feedSurfaces(view);
    }

    @Test
    public void imageBanner_rendersShowsAndReportsImpressionAndClickOnce() throws Exception {
        loader.loadBannerAd(slot("banner_image"), loads.listener(IQYNative.BannerAdListener.class));
        pump("banner load", loads.has("onBannerAdLoad"));
        IQyBanner banner = loads.arg("onBannerAdLoad");
        assertEquals("image", banner.getRenderType());
        banner.setBannerInteractionListener(events.listener(IQyBanner.IAdInteractionListener.class));
        show(banner.getBannerView(), 300);

        // Both render success and show must be seen before the impression is awaited.
        pump("render and show", () -> events.names.contains("onRenderSuccess") && events.names.contains("onAdShow"));
        // A cupid request with a=0 for this slot is the impression.
        await("impression", () -> tracked(server, "cupid", "a=0", "azd=banner_image") > 0);

        // The click is reported synchronously, since onAdClick is asserted with no pump, and it
        // starts the detail page with the landing url in its load extra.
        banner.getBannerView().performClick();
        assertTrue(events.names.contains("onAdClick"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QyDetailPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BASE + SspStandIn.FILES + "landing.html", page.getStringExtra("load"));
        // Click tracking goes both to the third-party tp url with ev=click and to cupid with a=1.
        await("click", () -> tracked(server, "tp", "azd=banner_image", "ev=click") > 0
                && tracked(server, "cupid", "a=1", "azd=banner_image") > 0);
        // After the click both counts are still exactly one, so neither the impression nor the
        // click request is repeated.
        assertEquals(1, tracked(server, "cupid", "a=0", "azd=banner_image"));
        assertEquals(1, tracked(server, "cupid", "a=1", "azd=banner_image"));
    }

    @Test
    public void videoBanner_playsToCompletion() throws Exception {
        // The strip style slot is expected to load with the video render type.
        QyAdSlot slot = new QyAdSlot.Builder().setCodeId("banner_video").setQyBannerStyle(QyBannerStyle.QYBANNER_STRIP).build();
        loader.loadBannerAd(slot, loads.listener(IQYNative.BannerAdListener.class));
        pump("banner load", loads.has("onBannerAdLoad"));
        IQyBanner banner = loads.arg("onBannerAdLoad");
        assertEquals("video", banner.getRenderType());
        banner.setBannerInteractionListener(events.listener(IQyBanner.IAdInteractionListener.class));
        show(banner.getBannerView(), 300);

        pump("start", events.has("onAdStart"));
        assertTrue(events.names.contains("onRenderSuccess"));
        pump("completion", events.has("onAdComplete"));
        // Once the completion request a=14 has arrived, the start request a=10 must have been sent
        // exactly once.
        await("start and complete tracking", () -> tracked(server, "cupid", "a=14", "azd=banner_video") > 0);
        assertEquals(1, tracked(server, "cupid", "a=10", "azd=banner_video"));
        banner.destroy();
    }

    @Test
    public void rewardVideo_showsRewardsFollowsDownloadAndCloses() throws Exception {
        loader.loadRewardVideoAd(slot("reward_video"), loads.listener(IQYNative.RewardVideoAdListener.class));
        pump("reward load", loads.has("onRewardVideoAdLoad"));
        IQyRewardVideoAd ad = loads.arg("onRewardVideoAdLoad");
        ad.setRewardVideoAdInteractionListener(events.listener(IQyRewardVideoAd.IAdInteractionListener.class));
        // Showing returns true and starts QyTrueViewActivity through an intent; Robolectric only
        // records it, so the test builds the page from that intent itself.
        assertTrue(ad.showRewardVideoAd(activity));

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        QyTrueViewActivity page = Robolectric.buildActivity(QyTrueViewActivity.class, intent).setup().get();
        feedSurfaces(page.getWindow().getDecorView());
        pump("show", events.has("onAdShow"));
        pump("completion", events.has("onVideoComplete"));
        // The whole recorded list must be exactly these three callbacks in this order, so nothing
        // else, such as a click or an error, came before the reward.
        assertEquals("show, then complete, then reward", "[onAdShow, onVideoComplete, onRewardVerify]", events.names.toString());
        // Cupid a=3 is the trueview request for this slot.
        await("trueview", () -> tracked(server, "cupid", "a=3", "azd=reward_video") > 0);

        // the end card's download button follows the download its click starts
        DownloadButton button = page.findViewById(R.id.qy_card_download_btn);
        button.performClick();
        assertTrue(events.names.contains("onAdClick"));
        // The same click reports onAdClick and starts a download; the test then waits until the
        // button's state reaches 5.
        pump("downloaded", () -> button.getState() == 5);

        // The close image reports onAdClose and finishes the page.
        page.findViewById(R.id.qy_trueview_close_img).performClick();
        assertTrue(events.names.contains("onAdClose"));
        assertTrue(page.isFinishing());
        // each loaded ad shows once
        assertTrue(ad.showRewardVideoAd(activity));
        // The second show still returns true and starts another page, but creating that page
        // reports onVideoError with code 3 instead of playing.
        Robolectric.buildActivity(QyTrueViewActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        assertEquals(Integer.valueOf(3), events.arg("onVideoError"));
    }

    @Test
    public void splash_liveThenFromThePreloadCache() throws Exception {
        // setSupportPreRequest lets this first, live load keep its answer and cache the creative
        // for a later load of the same slot.
        QyAdSlot slot = new QyAdSlot.Builder().setCodeId("splash_video").setSupportPreRequest(true).build();
        loader.loadSplashAd(slot, events.listener(IQYNative.SplashAdListener.class));
        pump("live splash", events.has("onSplashAdLoad"));
        // The splash listener's load result is the ad view itself, so it is attached directly.
        show(events.arg("onSplashAdLoad"), ViewGroup.LayoutParams.MATCH_PARENT);
        pump("show", events.has("onAdShow"));
        String creative = BASE + SspStandIn.FILES + "creative.mp4?pv=0.2";
        // The first source played is the network url of the creative.
        assertEquals(DataSource.toDataSource(creative), SspHost.played.get(0));
        pump("time over", events.has("onAdTimeOver"));
        // The creative is cached some time after the show, so the test polls CreativeCacheManager
        // until it returns a path.
        await("preloaded creative", () -> CreativeCacheManager.getInstance().getCachedPath(creative, "video") != null);

        // the live request fails: the preloaded answer and creative stand in
        SspConfig.setMixerUrl("http://127.0.0.1:1/mixer");
        // A fresh recorder keeps the second load's callbacks apart from the first load's.
        SspHost.Calls again = new SspHost.Calls();
        loader.loadSplashAd(slot, again.listener(IQYNative.SplashAdListener.class));
        pump("cached splash", again.has("onAdShow"));
        String cached = CreativeCacheManager.getInstance().getCachedPath(creative, "video");
        // The last source played is now the cached file rather than the network url.
        assertEquals(DataSource.toDataSource(cached), SspHost.played.get(SspHost.played.size() - 1));
        ViewGroup view = again.arg("onSplashAdLoad");
        show(view, ViewGroup.LayoutParams.MATCH_PARENT);
        // A touch down on the countdown view skips the ad, and the skip must keep onAdTimeOver
        // from firing.
        view.findViewById(R.id.qy_splash_countdown).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(again.names.contains("onAdSkip"));
        assertFalse(again.names.contains("onAdTimeOver"));
    }

    @Test
    public void rollAd_playsToCompletion() throws Exception {
        loader.loadRollAd(slot("roll_video"), loads.listener(IQYNative.RollAdListener.class));
        pump("roll load", loads.has("onRollAdLoad"));
        RollAd rollAd = loads.arg("onRollAdLoad");
        rollAd.setRollAdInteractionListener(events.listener(RollAd.IAdInteractionListener.class));
        show(rollAd.getRollView(), ViewGroup.LayoutParams.MATCH_PARENT);

        pump("start", events.has("onAdStart"));
        pump("completion", events.has("onAdComplete"));
        // Once completion a=14 is tracked, the impression a=0 and the third-party impression must
        // each have gone out exactly once.
        await("impression and complete", () -> tracked(server, "cupid", "a=14", "azd=roll_video") > 0);
        assertEquals(1, tracked(server, "cupid", "a=0", "azd=roll_video"));
        assertEquals(1, tracked(server, "tp", "azd=roll_video", "ev=impression", "ip=127.0.0.1"));
        rollAd.destroy();
    }

    @Test
    public void rollAd_detachedViewLeavesWindowFocusAlone() throws Exception {
        loader.loadRollAd(slot("roll_video"), loads.listener(IQYNative.RollAdListener.class));
        pump("roll load", loads.has("onRollAdLoad"));
        RollAd rollAd = loads.arg("onRollAdLoad");
        VideoPlayerView player = (VideoPlayerView) rollAd.getRollView();
        show(player, ViewGroup.LayoutParams.MATCH_PARENT);
        pump("playing", player::isStatePlaying);
        // Focus loss pauses a playing roll view.
        screen.windowFocusChanged(false);
        pump("paused on focus loss", player::isStatePaused);

        // Replacing the content view detaches the player before focus comes back.
        activity.setContentView(new View(activity));
        screen.windowFocusChanged(true);
        // Runs the tasks queued on the main looper, so any resume posted by the focus change has
        // run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a detached roll view does not resume", player.isStatePaused());
        rollAd.destroy();
    }

    // The player and the download button those ads use, on their own.
    @Test
    public void videoPlayer_guideTimeEndsCompletedAndReplays() throws Exception {
        AdInfo ad = SspTestSupport.loadAd("roll_video", AdType.ROLL);
        // Sets the private guideShowDuration to 1000 by reflection; the test expects the player to
        // reach its completed state once this guide time is over.
        Field guide = AdInfo.class.getDeclaredField("guideShowDuration");
        guide.setAccessible(true);
        guide.setInt(ad, 1000);
        VideoPlayerView player = new VideoPlayerView(activity);
        player.setAdReport(events.listener(PlaybackEvents.class));
        player.setControlView(new RollAdVideoPresenter(activity));
        player.setAdInfoWithSize(ad, ad.getTotalDuration(), ad.getSkipDuration());
        show(player, 300);
        pump("guide time over", player::isStateCompleted);

        // Asking to play from the completed state prepares the source a second time and plays
        // again.
        player.onControlRequestPlay();
        pump("replay", player::isStatePlaying);
        assertEquals("the source is prepared again", 2, SspHost.played.size());
        player.release();
    }

    @Test
    public void videoPlayer_releasedBeforeItsMediaPlayerExistsReleasesIt() throws Exception {
        CountDownLatch released = new CountDownLatch(1);
        AtomicReference<ShadowMediaPlayer> created = new AtomicReference<>();
        // The create listener holds back each MediaPlayer creation until the latch opens, which is
        // only after releasePlayer has returned.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            try {
                released.await();
            } catch (InterruptedException ignored) {
            }
            created.set(shadow);
        });
        new VideoPlayerView(activity).releasePlayer();
        released.countDown();
        // The player created after the release must still end up in state END.
        await("media player released", () -> created.get() != null
                && created.get().getState() == ShadowMediaPlayer.State.END);
        // The create listener is static, so it is cleared for later tests.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void downloadButton_takesATextSizeBeforeItsFirstDraw() {
        DownloadButton button = new DownloadButton(activity);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f);
        // A pixel size set before any draw is returned unchanged by getTextSize.
        assertEquals(30f, button.getTextSize(), 0f);
    }

    @Test
    public void blankCodeId_isErrorTwoWithoutRequest() {
        // The four code ids are whitespace, empty, null and the literal string null; each load
        // reports onError at once, with no pump in between.
        loader.loadBannerAd(slot(" "), loads.listener(IQYNative.BannerAdListener.class));
        loader.loadRewardVideoAd(slot(""), loads.listener(IQYNative.RewardVideoAdListener.class));
        loader.loadSplashAd(slot(null), loads.listener(IQYNative.SplashAdListener.class));
        loader.loadRollAd(slot("null"), loads.listener(IQYNative.RollAdListener.class));
        assertEquals("[onError, onError, onError, onError]", loads.names.toString());
        // The error code recorded for onError is 2.
        assertEquals(Integer.valueOf(2), loads.arg("onError"));
        // No request with a blank azd reached the server.
        assertTrue(server.requests.stream().noneMatch(r -> StringUtils.isBlank(r.get("azd"))));
    }
}
