/*
 * Drives the SDK's public API end to end under Robolectric. It points SspConfig at StandInServer
 * and installs SspHost's decoder, then loads and shows a banner, a reward video, a splash and a
 * roll ad in turn. Each ad gets its own SspHost.Calls, whose proxy listeners record and print
 * every callback. pump advances the main looper until the awaited callback name appears, and the
 * ad object is read back as the first argument of its load callback. show puts views into the
 * activity and hands them surfaces.
 */
package com.norvabex.sspsdk;

import static com.norvabex.sspsdk.SspHost.feedSurfaces;
import static com.norvabex.sspsdk.SspHost.pump;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.sspsdk.ssp.NativeAdLoader;
import com.norvabex.sspsdk.ssp.SspConfig;
import com.norvabex.sspsdk.ssp.activity.QyTrueViewActivity;
import com.norvabex.sspsdk.ssp.banner.RollAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.SspStandIn;
import standin.StandInServer;

/**
 * The SSP SDK's example, a caller of its public API: {@code mvn -B test -Dtest=SspExample}. Under Robolectric, against
 * the stand-in server, it loads a banner, a reward video, a splash and a roll ad through NativeAdLoader, shows each
 * and prints every callback. SspHost plays the device's part (video decoder, surfaces, time).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SspHost.DeviceMediaPlayer.class)
public class SspExample {
    /**
     * Set in run and used by show as the host of each ad view.
     */
    private Activity activity;

    @Test
    public void run() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the loader hands its context to the SDK, so it comes before the settings
        IQYNative loader = new NativeAdLoader(activity);
        // The endpoint URLs are set after init, all under the server's base URL with SspStandIn's
        // paths; the two track URLs share TRACK and differ only in their last segment.
        SspConfig.init(new QySdkConfig.Builder().setAppId("demo-app").setAppName("Demo").setDebug(false).build());
        String server = StandInServer.BASE_URL;
        SspConfig.setMixerUrl(server + SspStandIn.MIXER);
        SspConfig.setScp2Url(server + SspStandIn.PINGBACK);
        SspConfig.setTrack2Url(server + SspStandIn.TRACK + "cupid");
        SspConfig.setEtxUrl(server + SspStandIn.TRACK + "adx");
        // Installed before any video ad loads, so every video prepared afterwards reports 15 s and
        // starts rendering 10 ms after start.
        SspHost.installDecoder();

        SspHost.Calls banner = new SspHost.Calls("banner");
        loader.loadBannerAd(new QyAdSlot.Builder().setCodeId("banner_image").build(),
                banner.listener(IQYNative.BannerAdListener.class));
        pump("banner", banner.has("onBannerAdLoad"));
        // The banner object arrives as the first argument of onBannerAdLoad.
        IQyBanner bannerAd = banner.arg("onBannerAdLoad");
        bannerAd.setBannerInteractionListener(banner.listener(IQyBanner.IAdInteractionListener.class));
        show(bannerAd.getBannerView(), 300);
        pump("banner shown", banner.has("onAdShow"));
        bannerAd.getBannerView().performClick();
        bannerAd.destroy();

        SspHost.Calls reward = new SspHost.Calls("reward video");
        loader.loadRewardVideoAd(new QyAdSlot.Builder().setCodeId("reward_video").build(),
                reward.listener(IQYNative.RewardVideoAdListener.class));
        pump("reward video", reward.has("onRewardVideoAdLoad"));
        IQyRewardVideoAd rewardAd = reward.arg("onRewardVideoAdLoad");
        rewardAd.setRewardVideoAdInteractionListener(reward.listener(IQyRewardVideoAd.IAdInteractionListener.class));
        // Robolectric records the activity start this call requests but does not run it;
        // getNextStartedActivity takes that intent, so the page built below is the one the SDK
        // asked for.
        rewardAd.showRewardVideoAd(activity);
        // the system starts the activity the SDK asked for
        Activity page = Robolectric.buildActivity(QyTrueViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The page's TextureView needs a surface before playback can run through to
        // onVideoComplete.
        feedSurfaces(page.getWindow().getDecorView());
        pump("reward video end", reward.has("onVideoComplete"));
        page.findViewById(R.id.qy_trueview_close_img).performClick();

        SspHost.Calls splash = new SspHost.Calls("splash");
        loader.loadSplashAd(new QyAdSlot.Builder().setCodeId("splash_image").build(),
                splash.listener(IQYNative.SplashAdListener.class));
        pump("splash", splash.has("onSplashAdLoad"));
        // The splash's load callback hands over a View directly, and it is shown at full height;
        // the banner above used a 300 px height.
        show(splash.arg("onSplashAdLoad"), ViewGroup.LayoutParams.MATCH_PARENT);
        pump("splash end", splash.has("onAdTimeOver"));

        SspHost.Calls roll = new SspHost.Calls("roll");
        loader.loadRollAd(new QyAdSlot.Builder().setCodeId("roll_video").build(),
                roll.listener(IQYNative.RollAdListener.class));
        pump("roll", roll.has("onRollAdLoad"));
        RollAd rollAd = roll.arg("onRollAdLoad");
        rollAd.setRollAdInteractionListener(roll.listener(RollAd.IAdInteractionListener.class));
        show(rollAd.getRollView(), ViewGroup.LayoutParams.MATCH_PARENT);
        pump("roll end", roll.has("onAdComplete"));
        rollAd.destroy();
    }

    /**
     * setContentView replaces the previous ad's view with this one at full width and the given
     * height; feedSurfaces then gives any TextureView inside it a surface.
     */
    private void show(View view, int height) {
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        feedSurfaces(view);
    }
}
