/*
 * Helpers for SSP tests. start clears the server's request, tracking and pingback records and
 * configures the SDK's context and endpoint URLs against it, so tests call it before any request.
 * request issues one AdRequest and collects its callbacks in a queue. first, loadAd, await, count
 * and tracked read results back, either with real-time limits or as filtered counts.
 */
package com.norvabex.sspsdk;

import static org.junit.Assert.assertTrue;

import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.ssp.SspConfig;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.ssp.request.AdRequest;
import com.norvabex.sspsdk.ssp.request.RequestCallback;
import com.norvabex.sspsdk.util.ContextHolder;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.SspStandIn;
import standin.StandInServer;

/** The SDK as its caller sets it up, pointed at the stand-in server (its records cleared); ad requests through AdRequest. */
public final class SspTestSupport {
    public static final String BASE = StandInServer.BASE_URL;

    /**
     * The records are cleared so a test's counts see only the traffic it caused.
     */
    public static SspStandIn start() throws Exception {
        SspStandIn server = StandInServer.start().ssp;
        server.requests.clear();
        server.trackings.clear();
        server.pingbacks.clear();
        // The context is set before SspConfig.init, the same order SspExample keeps by creating
        // its loader first.
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        SspConfig.init(new QySdkConfig.Builder().setAppId("demo-app").setAppName("Demo").build());
        SspConfig.setMixerUrl(BASE + SspStandIn.MIXER);
        SspConfig.setScp2Url(BASE + SspStandIn.PINGBACK);
        SspConfig.setTrack2Url(BASE + SspStandIn.TRACK + "cupid");
        SspConfig.setEtxUrl(BASE + SspStandIn.TRACK + "adx");
        return server;
    }

    /** Every callback of one request: an AdSlot, or an Integer error code. */
    public static BlockingQueue<Object> request(String code, AdType type) {
        // An unbounded queue that both onSuccess and onError add to, so a test can see every
        // callback one load produces, not just the first.
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        AdRequest.builder()
                .slot(new QyAdSlot.Builder().setCodeId(code).build())
                .requestType(type)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(AdSlot adSlot) {
                        results.add(adSlot);
                    }

                    @Override
                    public void onError(int errorCode) {
                        results.add(errorCode);
                    }
                })
                .build()
                .load();
        return results;
    }

    public static Object first(BlockingQueue<Object> results) throws InterruptedException {
        // Waits up to 15 s for the first callback; null means none arrived, and the test fails.
        Object result = results.poll(15, TimeUnit.SECONDS);
        assertTrue("no callback", result != null);
        return result;
    }

    public static AdInfo loadAd(String code, AdType type) throws InterruptedException {
        Object result = first(request(code, type));
        // An Integer error code fails here with its value in the message; on success the first ad
        // in the slot's list is returned.
        assertTrue("load failed: " + result, result instanceof AdSlot);
        return ((AdSlot) result).getAds().get(0);
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls in real time every 50 ms and, unlike SspHost.pump, does not advance the main
        // looper while waiting.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Entries holding every part. */
    public static long count(List<String> entries, String... parts) {
        // Counts entries that contain every part as a substring, in any order; with no parts,
        // allMatch is true, so every entry counts.
        return entries.stream().filter(e -> Arrays.stream(parts).allMatch(e::contains)).count();
    }

    /** Tracking GETs to a path under SspStandIn.TRACK with every "key=value" among their parameters. */
    public static long tracked(SspStandIn server, String path, String... params) {
        // An entry counts only if it starts with TRACK + path + "?", and its query, split on "&",
        // holds each wanted "key=value" as a whole pair. For example, TRACK + "cupid?a=1&b=2"
        // counts for ("cupid", "a=1") but not for ("cupid", "a=12") or ("cupi", "a=1").
        return server.trackings.stream().filter(e -> e.startsWith(SspStandIn.TRACK + path + "?")
                && Arrays.asList(e.substring(e.indexOf('?') + 1).split("&")).containsAll(Arrays.asList(params))).count();
    }
}
