/*
 * Exercises the SDK's tracking under Robolectric against StandInServer: ad show, click and
 * BHTService logs reaching the track-log upload and then being deleted locally, the start log
 * carrying the session id, ThinkingData's polling for a user id, and the Online segments kept for
 * foreground time. awaitLog reads uploaded bodies back from the server's trackLogs, polling in
 * real time for up to 20 seconds. The ThinkingData tests advance the main looper's virtual clock
 * instead. The user service is swapped by writing into JCRouter's private services map, and the
 * After hook removes that entry after each test. lastThinking and lastTalking are package-visible
 * helpers that TrackEventTest also uses.
 */
package com.elvoria.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.elvoria.common.constants.Front;
import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.room.repository.AdLogRepository;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.BHTService;
import com.elvoria.router.service.TrackService;
import com.elvoria.router.service.UserService;
import com.elvoria.track.online.OnlineTracker;
import com.elvoria.track.online.entity.Online;
import com.tendcloud.tenddata.TCAgent;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackServiceTest {
    /**
     * Key of the user service in JCRouter's services map; used by both the put and the remove.
     */
    private static final String USER_SERVICE = "com.elvoria.platform.mobad.service.UserServiceImpl";

    /**
     * Starts the server once for the class; awaitLog calls start again to reach the same backend's
     * trackLogs.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServer.start();
    }

    @After
    public void restoreUserService() throws Exception {
        // Without this, a FakeUserService bound by one ThinkingData test would stay in the
        // singleton router for the tests after it.
        routerServices().remove(USER_SERVICE);
    }

    // Ad behaviour logs from the track service and from BHTService are kept in ad_log, uploaded to the track log
    // with each value in its slot, and deleted once handed on.
    @Test
    public void adBehaviourLogsAreStoredUploadedAndDeleted() throws Exception {
        TrackService track = JCRouter.getInstance().getTrackService();
        // rf 2, order id order-77 and delay 120 are checked below in the uploaded ad_show value;
        // req-s is how awaitLog picks out this entry among all uploads.
        track.reportShow("req-s", "dspA", "inter", "bidding", 2, "order-77", 0, 120);
        track.reportClick("req-c", "dspA", "inter", "bidding", 3, "order-78", 0, 130);
        BHTService bht = JCRouter.getInstance().getBHTService();
        // reportRequest returns a sequence number that rises by one per request, and that number
        // becomes the req_id of the logs for that ad.
        int seq = bht.reportRequest(BHTService.AdType.NATIVE, "adid-1");
        assertEquals(seq + 1, bht.reportRequest(BHTService.AdType.NATIVE, "adid-2"));
        // Request seq+1 (adid-2) fails with "no fill", which should give an ad_response with
        // reason 1 and the message in ext; request seq (adid-1) is shown.
        bht.reportRequestResult(BHTService.AdType.NATIVE, seq + 1, "no fill");
        bht.reportShow(BHTService.AdType.NATIVE, seq);

        JSONObject show = awaitLog("ad_show", v -> "req-s".equals(v.optString("req_id")));
        assertEquals("order-77", show.getString("order_id"));
        assertEquals("", show.getString("id"));
        assertEquals(2, show.getInt("rf"));
        assertEquals(120, show.getInt("delay"));
        JSONObject click = awaitLog("ad_click", v -> "req-c".equals(v.optString("req_id")));
        assertEquals("order-78", click.getString("order_id"));
        // show and click are also reported as reyun events, through CallbackService, with the order id
        assertEquals("order-77", lastTalking("event_1").params.get("adId"));
        assertEquals("order-78", lastTalking("event_2").params.get("adId"));

        // req_id is matched as a string, so the int sequence is converted with String.valueOf
        // before comparing.
        JSONObject failed = awaitLog("ad_response", v -> String.valueOf(seq + 1).equals(v.optString("req_id")));
        assertEquals("adid-2", failed.getString("id"));
        assertEquals("no fill", failed.getString("ext"));
        assertEquals(1, failed.getInt("reason"));
        JSONObject shown = awaitLog("ad_show", v -> String.valueOf(seq).equals(v.optString("req_id")));
        assertEquals("adid-1", shown.getString("id"));
        assertEquals("NATIVE", shown.getString("scene_type"));

        // Polls the repository from a worker thread every 50 ms for up to 5 s until getAllAdLog
        // returns empty; an empty table shows the uploaded rows were deleted.
        ExecutorService db = Executors.newSingleThreadExecutor();
        long deadline = System.currentTimeMillis() + 5000;
        while (!db.submit(AdLogRepository.INSTANCE::getAllAdLog).get().isEmpty()) {
            assertTrue("uploaded rows are deleted", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        db.shutdown();
    }

    // The start sends its start log with this run's session id.
    @Test
    public void startUploadsStartLogWithSessionId() throws Exception {
        // The session id is fixed at SDK start, so the start_app log already uploaded can be found
        // by it as req_id.
        String session = SDKContext.getInstance().getLifeSessionId();
        assertNotNull(session);
        awaitLog("start_app", v -> session.equals(v.optString("req_id")));
    }

    // ThinkingData user binding: the user id is polled once a second until it is known, then the user logs in.
    @Test
    public void thinkingDataPollsForUserIdThenLogsIn() throws Exception {
        // Answers "", "", "u-42": empty on the first two polls and known on the third.
        FakeUserService users = bindFakeUsers("", "", "u-42");
        // init runs again with the fake bound, so the polling below asks the fake.
        TrackController.init(RuntimeEnvironment.getApplication());
        ThinkingAnalyticsSDK td = thinking();

        // Runs the first poll at once: getUserId call one, answer "".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, users.userIdCalls);
        // A second later, the second poll gets "" again, so there is no login yet; the third poll,
        // one more second on, gets u-42.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotEquals("u-42", td.getAccountId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // Login sets both the account id and the user_id super property; plan_id is set as well.
        assertEquals("u-42", td.getAccountId());
        assertEquals("u-42", td.getSuperProperties().getString("user_id"));
        assertEquals("plan-9", td.getSuperProperties().getString("plan_id"));
    }

    // It gives up after five tries without a login, and the plan id chain runs after.
    @Test
    public void thinkingDataGivesUpOnUserIdAfterFiveTries() throws Exception {
        // With a single "" and the last answer repeating, every poll gets an empty id.
        FakeUserService users = bindFakeUsers("");
        TrackController.init(RuntimeEnvironment.getApplication());
        ThinkingAnalyticsSDK td = thinking();
        // Account id before polling, so the test can show it is unchanged after polling gives up.
        String account = td.getAccountId();

        shadowOf(Looper.getMainLooper()).idle();
        // The immediate poll plus four more at seconds one to four make five calls; the extra
        // seconds show that no sixth call follows.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }

        assertEquals(5, users.userIdCalls);
        assertEquals(account, td.getAccountId());
        // plan_id is still set although no user ever logged in.
        assertEquals("plan-9", td.getSuperProperties().getString("plan_id"));
    }

    // Online time: each return to the foreground opens an Online segment chained to the one before; leaving closes it.
    @Test
    public void foregroundTimeIsRecordedAsOnlineSegments() {
        // Segment current before the activity exists; the new segment must point back to it.
        Online before = OnlineTracker.getInstance().getLastOnline();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Online online = OnlineTracker.getInstance().getLastOnline();
        assertNotSame(before, online);
        assertSame(before, online.getPre());
        assertEquals(Front.Front.getFrontKey(), online.getFront());
        // A segment that is still open has end time 0 until the app leaves the foreground.
        assertEquals(0, online.getEndTime());

        // Stopping the only activity sends the app to the background and closes the segment.
        activity.pause().stop();
        assertTrue(online.getEndTime() >= online.getStartTime());
        // Starting again opens a new segment whose predecessor is the one just closed.
        activity.start();
        assertSame(online, OnlineTracker.getInstance().getLastOnline().getPre());
        activity.resume().pause().stop().destroy();
    }

    /** A user service whose user id is each given answer in turn (the last one repeats); plan id "plan-9". */
    static class FakeUserService implements UserService {
        private final String[] userIds;
        int userIdCalls;

        FakeUserService(String... userIds) {
            this.userIds = userIds;
        }

        @Override
        public String getUserId() {
            // Math.min holds the index at the last answer once calls pass the array: with ("", "",
            // "u-42"), calls 0, 1 and 2 give "", "", "u-42", and every later call still gives
            // "u-42". The post-increment also makes userIdCalls the poll count the tests read.
            return userIds[Math.min(userIdCalls++, userIds.length - 1)];
        }

        @Override
        public String getUserPlanId() {
            return "plan-9";
        }

        @Override
        public String getAdvertiserId() {
            return "";
        }

        @Override
        public String getAdvertiserName() {
            return "";
        }
    }

    /** Runs what the start queued on the main thread, then puts the fake in the router's place for the user service. */
    private static FakeUserService bindFakeUsers(String... userIds) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        FakeUserService users = new FakeUserService(userIds);
        routerServices().put(USER_SERVICE, users);
        return users;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> routerServices() throws Exception {
        // field.get returns the singleton's own map object, so puts and removes through it change
        // what the router holds.
        Field field = JCRouter.class.getDeclaredField("services");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(JCRouter.getInstance());
    }

    private static ThinkingAnalyticsSDK thinking() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds the config from the JCThinkingData_Key manifest value, so sharedInstance returns
        // the instance kept under that key.
        String key = com.elvoria.common.utils.CommonUtil.getManifestParams(context, "JCThinkingData_Key");
        return ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(context, key, null));
    }

    static JSONObject lastThinking(String eventName) throws Exception {
        List<JSONObject> events = thinking().getEvents();
        // Searches from the end so the latest matching event wins; when nothing matches it throws
        // AssertionError and fails the test.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (eventName.equals(events.get(i).getString("#event_name"))) {
                return events.get(i);
            }
        }
        throw new AssertionError("no ThinkingData event " + eventName);
    }

    static TCAgent.Event lastTalking(String eventId) {
        List<TCAgent.Event> events = TCAgent.getEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (eventId.equals(events.get(i).eventId)) {
                return events.get(i);
            }
        }
        throw new AssertionError("no TalkingData event " + eventId);
    }

    /** Waits for an uploaded track-log item with this key whose value matches; returns the value. */
    private static JSONObject awaitLog(String key, Predicate<JSONObject> match) throws Exception {
        // Rescans every body from the start on each pass, 50 ms apart, for up to 20 s of real
        // time.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            for (String body : StandInServer.start().backend.trackLogs) {
                // other tests post their own bodies (not all of them JSON) to the track log too
                JSONArray logs = body.startsWith("{") ? new JSONObject(body).optJSONArray("logs") : null;
                for (int i = 0; logs != null && i < logs.length(); i++) {
                    JSONObject item = logs.getJSONObject(i);
                    // Each item's value is itself a JSON string and is parsed on its own; a
                    // missing value parses as an empty object, so the predicate still runs on it.
                    JSONObject value = new JSONObject(item.optString("value", "{}"));
                    if (key.equals(item.getString("key")) && match.test(value)) {
                        // Every matched item must carry a non-empty ts.
                        assertFalse(item.getString("ts").isEmpty());
                        return value;
                    }
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the return null after it is never reached.
        fail("no track log " + key);
        return null;
    }
}
