/*
 * Sends ad events through the AdEventHandler singleton and checks which tracking requests and
 * pingbacks arrive at the SspStandIn server. The first test runs one start, progress, click and
 * complete cycle twice on a roll ad and expects each cupid, adx and third-party request and each
 * ad pingback action exactly once. The second builds an AdInfo from a hand-made response that
 * bills one click; on the second click only the url that pc marks with p=qxt is expected to go out
 * again. adActions gathers the t actions for one aci across all pingbacks.
 */
package com.norvabex.sspsdk.ssp.event;

import static com.norvabex.sspsdk.SspTestSupport.await;
import static com.norvabex.sspsdk.SspTestSupport.count;
import static com.norvabex.sspsdk.SspTestSupport.tracked;
import static org.junit.Assert.assertEquals;

import com.norvabex.sspsdk.SspTestSupport;
import com.norvabex.sspsdk.constants.AdEvent;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.StatKey;
import com.norvabex.sspsdk.ssp.ad.AdConfig;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.ad.AdSlot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.SspStandIn;

@RunWith(RobolectricTestRunner.class)
public class AdEventHandlerTest {

    @Test
    public void impressionClickAndProgressReachTheServerOnce() throws Exception {
        SspStandIn server = SspTestSupport.start();
        AdInfo ad = SspTestSupport.loadAd("roll_video", AdType.ROLL);
        AdEventHandler handler = AdEventHandler.getInstance();
        Map<StatKey, Object> click = Collections.singletonMap(StatKey.KEY_CLICK_AREA, ClickArea.BUTTON);
        // The cycle runs twice so that every count below also shows the second pass added nothing.
        for (int i = 0; i < 2; i++) {
            handler.dispatchAdEvent(ad, AdEvent.AD_EVENT_START, null);
            // 16000 ms is 80% of the roll ad's 20000 ms duration, past three quarters, so this one
            // call is expected to yield all three quartile codes 11, 12 and 13.
            handler.onAdProgress(ad, 16000);
            handler.dispatchAdEvent(ad, AdEvent.AD_EVENT_CLICK, click);
            handler.dispatchAdEvent(ad, AdEvent.AD_EVENT_COMPLETE, null);
        }

        // cupid codes: 0 impression, 10 start, 11/12/13 quartiles, 3 trueview, 1 click, 14 complete
        String[] cupid = {"0", "10", "11", "12", "13", "3", "1", "14"};
        String[] actions = {"st", "1q", "mid", "3q", "sp"};
        // The waits cover the last expected requests; the 500 ms sleep then leaves time for any
        // duplicates to arrive before the exact counts are asserted.
        await("cupid tracking", () -> tracked(server, "cupid", "azd=roll_video", "a=14") == 1);
        await("adx tracking", () -> tracked(server, "adx", "azd=roll_video", "a=1") == 1);
        await("ad pingbacks", () -> adActions(server, "roll_video").size() == actions.length);
        Thread.sleep(500);

        for (String code : cupid) {
            assertEquals("cupid a=" + code, 1, tracked(server, "cupid", "azd=roll_video", "a=" + code));
        }
        // The adx endpoint gets one impression a=0 and one click a=1.
        assertEquals(1, tracked(server, "adx", "azd=roll_video", "a=0"));
        assertEquals(1, tracked(server, "adx", "azd=roll_video", "a=1"));
        // the response's cupidExtras fills the IP macro of third-party urls
        assertEquals(1, tracked(server, "tp", "azd=roll_video", "ev=impression", "ip=127.0.0.1"));
        assertEquals(1, tracked(server, "tp", "azd=roll_video", "ev=click"));
        List<String> sent = adActions(server, "roll_video");
        // Sorted so that the order in which batches arrived does not matter.
        Collections.sort(sent);
        assertEquals(List.of("1q", "3q", "mid", "sp", "st"), sent);
        // One inventory pingback for the slot, despite two passes.
        assertEquals(1, count(server.pingbacks, "\"inventory\"", "\"azd\":\"roll_video\""));
    }

    @Test
    public void clicksPastTheBilledOnesStillSendTheQxtUrls() throws Exception {
        SspStandIn server = SspTestSupport.start();
        String track = SspTestSupport.BASE + SspStandIn.TRACK;
        // The ad bills one click and lists two third-party click urls; only the tp one matches the
        // pc entry marked p=qxt.
        JSONObject ad = new JSONObject().put("order", 1).put("templateType", "mobile_flow_new")
                .put("clickThroughType", "0").put("clickThroughUrl", track + "landing")
                .put("billingClickTimes", 1)
                .put("clickTracking", new JSONObject().put("thirdPartyTracking", new JSONArray()
                        .put(track + "other?azd=billed").put(track + "tp?azd=billed")));
        JSONObject response = new JSONObject()
                .put("pc", new JSONObject().put(track + "tp", new JSONObject().put("p", "qxt")))
                .put("adSlots", new JSONArray().put(new JSONObject().put("ads", new JSONArray().put(ad))));
        AdConfig config = new AdConfig("ve", "rid", 1);
        config.setAdType(AdType.BANNER);
        // The ad is parsed straight from the JSON through AdSlot; only its click tracking reaches
        // the server.
        AdInfo info = new AdSlot(config, response).getAds().get(0);
        Map<StatKey, Object> click = Collections.singletonMap(StatKey.KEY_CLICK_AREA, ClickArea.BUTTON);
        for (int i = 0; i < 2; i++) {
            AdEventHandler.getInstance().dispatchAdEvent(info, AdEvent.AD_EVENT_CLICK, click);
            // The pause lets the first click's requests go out before the second click.
            Thread.sleep(600);
        }

        // the second click is past the billed one: only the qxt url goes out again
        await("qxt clicks", () -> tracked(server, "tp", "azd=billed") == 2);
        // The url not marked qxt is sent for the billed first click only.
        assertEquals(1, tracked(server, "other", "azd=billed"));
    }

    /** The actions ("t") of the ad pingbacks about one ad, whatever batches they came in. */
    private static List<String> adActions(SspStandIn server, String aci) {
        List<String> actions = new ArrayList<>();
        for (String pingback : server.pingbacks) {
            try {
                // A pingback without an ad array adds nothing; a pingback that fails to parse
                // fails the test, with its text as the message.
                JSONArray ads = new JSONObject(pingback).optJSONArray("ad");
                for (int i = 0; ads != null && i < ads.length(); i++) {
                    JSONObject item = ads.getJSONObject(i);
                    JSONArray t = item.getJSONArray("t");
                    // The aci check sits in the loop condition, so items about other ads add no
                    // actions.
                    for (int j = 0; aci.equals(item.optString("aci")) && j < t.length(); j++) {
                        actions.add(t.getString(j));
                    }
                }
            } catch (JSONException e) {
                throw new AssertionError(pingback, e);
            }
        }
        return actions;
    }
}
