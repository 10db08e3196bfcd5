/*
 * Requests ads from the SspStandIn server through SspTestSupport.request and checks how answers
 * are parsed, which error codes come back, and how the server's answer changes SspConfig and
 * LocalStore. first yields the first result of a request: an AdSlot on success, or an Integer
 * error code, which is 3 when no ad comes back and 1 on HTTP failure. One test builds AdSlot
 * straight from JSON to cover odd slot arrays. Another counts failing requests until the mixer url
 * reverts, and the last checks which device id is sent as the a parameter.
 */
package com.norvabex.sspsdk.ssp.request;

import static com.norvabex.sspsdk.SspTestSupport.BASE;
import static com.norvabex.sspsdk.SspTestSupport.await;
import static com.norvabex.sspsdk.SspTestSupport.count;
import static com.norvabex.sspsdk.SspTestSupport.first;
import static com.norvabex.sspsdk.SspTestSupport.request;
import static com.norvabex.sspsdk.SspTestSupport.tracked;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.norvabex.sspsdk.SspTestSupport;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.ssp.SspConfig;
import com.norvabex.sspsdk.ssp.ad.AdConfig;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.storage.LocalStore;
import com.norvabex.sspsdk.util.ContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SspStandIn;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    private SspStandIn server;

    @Before
    public void setUp() throws Exception {
        server = SspTestSupport.start();
    }

    @Test
    public void eachTypeIsDecryptedAndParsed() throws Exception {
        Object[][] cases = {
                // code, request type, creative file, video, click-through type
                {"banner_image", AdType.BANNER, "creative.png", false, ClickThroughType.DEFAULT},
                {"banner_video", AdType.BANNER, "creative.mp4", true, ClickThroughType.DEFAULT},
                {"reward_video", AdType.REWARD, "creative.mp4?pv=0.2", true, ClickThroughType.DIRECT_DOWNLOAD},
                {"splash_image", AdType.SPLASH, "creative.png", false, ClickThroughType.DEFAULT},
                {"splash_video", AdType.SPLASH, "creative.mp4?pv=0.2", true, ClickThroughType.DEFAULT},
                {"roll_video", AdType.ROLL, "creative.mp4?pv=0.2", true, ClickThroughType.DEFAULT},
                {"deeplink", AdType.BANNER, "creative.png", false, ClickThroughType.DEEPLINK},
        };
        for (Object[] c : cases) {
            String code = (String) c[0];
            AdType type = (AdType) c[1];
            // A result that is not an AdSlot is printed in the failure message.
            Object result = first(request(code, type));
            assertTrue(code + ": " + result, result instanceof AdSlot);
            AdSlot slot = (AdSlot) result;
            assertEquals(type.getCode(), slot.getAdType());
            assertEquals(1, slot.getAdCount());
            AdInfo ad = slot.getAds().get(0);
            assertEquals(code, BASE + SspStandIn.FILES + c[2], ad.getCreativeUrl());
            assertEquals(code, c[3], ad.isPlayableVideo());
            assertEquals(code, c[4], ad.getClickThroughType());
            // The pingback custom info is expected to equal the code id.
            assertEquals(code, ad.getPbCustomInfo());

            // The server's last recorded request belongs to this row, since each row's result is
            // waited for before the next row starts.
            Map<String, String> sent = server.requests.get(server.requests.size() - 1);
            assertEquals(code, sent.get("azd"));
            assertEquals(String.valueOf(type.getCode()), sent.get("y"));
            assertEquals("com.elvoria.demo", sent.get("an"));
        }
        AdInfo roll = SspTestSupport.loadAd("roll_video", AdType.ROLL);
        // The roll ad has a 20000 duration, an impression delay of 10000 and an ad-group roll
        // duration of 5000.
        assertEquals(20000, roll.getDuration());
        assertEquals(10000, roll.getImpressionDelay());
        assertEquals("Demo App", roll.getAppName());
        assertEquals(5000, roll.getAdGroup().getRollDuration());
    }

    @Test
    public void aSplashZoneAfterANonObjectAndAnAdWithoutCreativeParse() throws Exception {
        // Times are in seconds; the window runs from 60 s before now to 60 s after, so the zone is
        // current.
        long now = System.currentTimeMillis() / 1000;
        JSONObject zone = new JSONObject().put("orderItemStartTime", now - 60).put("orderItemEndTime", now + 60)
                .put("ads", new JSONArray().put(new JSONObject().put("order", 1).put("templateType", "roll")));
        // a splash slot not yet ready looks past the non-object element; the roll ad reads its url
        for (AdType type : new AdType[]{AdType.SPLASH, AdType.ROLL}) {
            AdConfig config = new AdConfig("ve", "rid", 1);
            config.setAdType(type);
            // For SPLASH the slots array starts with the number 1, which the parser has to pass
            // over; ROLL gets only the zone.
            JSONArray slots = type == AdType.SPLASH ? new JSONArray().put(1).put(zone) : new JSONArray().put(zone);
            AdSlot slot = new AdSlot(config, new JSONObject().put("adSlots", slots));
            assertEquals(type + "", 1, slot.getAdCount());
            // An ad with no creative field still parses, with an empty creative url.
            assertEquals(type + "", "", slot.getAds().get(0).getCreativeUrl());
        }
    }

    @Test
    public void noAdIsErrorThreeOnceWithEmptyTrackingAndInventory() throws Exception {
        BlockingQueue<Object> results = request("nothing", AdType.BANNER);
        // No ad gives error 3; the empty slot still sends one impression, one inventory pingback
        // and one no_ad pingback.
        assertEquals(3, first(results));
        await("empty-slot impression", () -> tracked(server, "cupid", "azd=nothing", "a=0") == 1);
        await("inventory pingback", () -> count(server.pingbacks, "\"inventory\"", "\"azd\":\"nothing\"") == 1);
        await("no_ad pingback", () -> count(server.pingbacks, "\"mixer\"", "no_ad", "sspazId:nothing") == 1);
        // The 300 ms poll checks that no second result follows the error.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));

        // an unknown slot gets an answer without adSlots
        assertEquals(3, first(request("unknown", AdType.BANNER)));
    }

    @Test
    public void httpFailureIsErrorOneAndTwentyRevertTheMixerUrl() throws Exception {
        String down = BASE + "/ssp/down";
        SspConfig.setMixerUrl(down);
        // The loop fails 19 times while the mixer url stays on the failing url; the twentieth
        // failure below reverts it, and 19 + 1 = 20 is the number of http_error pingbacks awaited
        // at the end.
        for (int i = 1; i < 20; i++) {
            assertEquals(1, first(request("banner_image", AdType.BANNER)));
        }
        assertEquals(down, SspConfig.getMixerUrl());
        assertEquals(1, first(request("banner_image", AdType.BANNER)));
        LocalStore store = LocalStore.from(ContextHolder.getContext());
        // The default mixer url is written to LocalStore under dmu; it is awaited before SspConfig
        // is read.
        await("mixer url reverted", () -> "https://ads.example/mixer".equals(store.get("dmu")));
        assertEquals("https://ads.example/mixer", SspConfig.getMixerUrl());
        await("http_error pingbacks", () -> count(server.pingbacks, "\"701\"", "http_error", "sspazId:banner_image") == 20);
    }

    @Test
    public void serverConfigIsApplied() throws Exception {
        // All four urls are set to values the server's answer is expected to replace, as the reads
        // below check.
        SspConfig.setMixerUrl(BASE + SspStandIn.MIXER + "/first");
        SspConfig.setTrack2Url("https://ads.example/track2");
        SspConfig.setEtxUrl("https://ads.example/etx");
        SspConfig.setScp2Url("https://stats.example/scp2.gif");

        assertTrue(first(request("banner_image", AdType.BANNER)) instanceof AdSlot);
        LocalStore store = LocalStore.from(ContextHolder.getContext());
        assertEquals(BASE + SspStandIn.MIXER, SspConfig.getMixerUrl());
        assertEquals(BASE + SspStandIn.MIXER, store.get("dmu"));
        assertEquals(BASE + SspStandIn.PINGBACK, SspConfig.getScp2Url());
        assertEquals(BASE + SspStandIn.TRACK + "cupid", SspConfig.getTrack2Url());
        assertEquals(BASE + SspStandIn.TRACK + "adx", SspConfig.getEtxUrl());
        assertEquals("ims-standin", SspConfig.getDimsUrl());
        assertArrayEquals(new int[]{3000, 6000}, SspConfig.getTimeouts());
        // The timeouts are stored under dmto as a JSON array text.
        assertEquals("[3000,6000]", store.get("dmto"));

        // the next request sends the server's ims back
        assertTrue(first(request("banner_image", AdType.BANNER)) instanceof AdSlot);
        // The ims value from the server's answer is sent back as the ims parameter of the next
        // request.
        assertEquals("ims-standin", server.requests.get(server.requests.size() - 1).get("ims"));
    }

    @Test
    public void withoutImeiOrMacTheAndroidIdIsSentAsUniqueId() throws Exception {
        Settings.Secure.putString(ContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // Clears DeviceInfo's cached ids by reflection, so none of the values from earlier tests
        // are reused.
        for (String name : new String[]{"uniqueId", "deviceId", "androidId", "macAddress"}) {
            Field field = DeviceInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(DeviceInfo.getInstance(), null);
        }
        assertEquals("", DeviceInfo.getInstance().getMacAddress());
        assertTrue(first(request("banner_image", AdType.BANNER)) instanceof AdSlot);
        Map<String, String> sent = server.requests.get(server.requests.size() - 1);
        // With no IMEI or MAC, the Android id set in Settings.Secure is sent as the a parameter.
        assertEquals("android-id-1", sent.get("a"));
    }
}
