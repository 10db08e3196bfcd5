/*
 * Tests SDKContext's startup bookkeeping, which lives in the jcext_appb and jcext_us preferences:
 * total and daily start counts, the activation stamp, retention, online time counted while an
 * activity is in front, and a fresh open when the main activity returns in a new task. SDKContext
 * is a singleton that outlives each test, while each test starts with empty preferences. The
 * persisted counts therefore begin again in each test, but in-memory values such as
 * getCurrStartCounts are read as a baseline first.
 */
package com.elvoria.common.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elvoria.common.constants.Retention;
import com.elvoria.common.framework.callback.SDKLifecycleCallbacks;
import com.elvoria.common.serv.OnlineExternalService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

// A plain application: the manifest's ELVORIAApplication would start the SDK before each test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKContextTest {
    /**
     * One day in milliseconds, used to move the stored dates into the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SDKContext sdk = SDKContext.getInstance();

    private SharedPreferences sp(String name) {
        return app.getSharedPreferences(name, 0);
    }

    @Test
    public void initReadsAssetsCountsStartsAndStampsActivation() {
        sdk.init(app);

        assertEquals("100001", sdk.getAppid());
        assertEquals("normal", sdk.getChannel());
        assertEquals(1, sdk.getStartCounts());
        assertEquals(1, sdk.getTodayStartCounts());
        assertTrue(sp("jcext_appb").contains("JC_SPU_ACTIVE_DATE"));
        // A first start on the activation day gives DAY_1.
        assertEquals(Retention.DAY_1, sdk.getRetention());
        // 32 lowercase hex digits.
        assertTrue(sdk.getLifeSessionId().matches("[0-9a-f]{32}"));

        // same day: both counts go on, activation stays
        long active = sdk.getActiveTimestamp();
        sdk.init(app);
        assertEquals(2, sdk.getStartCounts());
        assertEquals(2, sdk.getTodayStartCounts());
        assertEquals(active, sdk.getActiveTimestamp());
    }

    @Test
    public void newDayResetsTodayCountersAndMovesRetention() {
        long now = System.currentTimeMillis();
        // Seeds yesterday as the last cached day and an activation two days back, so the next init
        // sees a new day.
        sp("jcext_appb").edit()
                .putLong("JC_SPU_CACHE_TODAY_DATE", now - DAY)
                .putInt("JC_SPU_START_COUNTS", 5)
                .putInt("JC_SPU_TODAY_START_COUNTS", 4)
                .putInt("JC_SPU_TODAY_TOTAL_ONLINE_TIME", 300)
                .putLong("JC_SPU_ACTIVE_DATE", now - 2 * DAY)
                .commit();
        // The previous retention is kept in its own preferences file, jcext_us.
        sp("jcext_us").edit().putInt("JC_SPU_USER_RETENTION", 1).commit();

        sdk.init(app);

        // Total starts go on from 5, while today's count and today's online time start again.
        assertEquals(6, sdk.getStartCounts());
        assertEquals(1, sdk.getTodayStartCounts());
        assertEquals(0, sp("jcext_appb").getInt("JC_SPU_TODAY_TOTAL_ONLINE_TIME", -1));
        assertEquals(now - 2 * DAY, sdk.getActiveTimestamp());
        // Activation two days back gives DAY_3, counting the activation day as day 1, as the first
        // test's DAY_1 shows.
        assertEquals(Retention.DAY_3, sdk.getRetention());
        assertEquals(3, sdk.getRetentionAll());
    }

    @Test
    public void onlineTimeCountsOnlyWhileAnActivityIsInFront() {
        sdk.init(app);
        sdk.setApplication(app);
        int[] openLeave = new int[2];
        SDKLifecycleCallbacks callbacks = new SDKLifecycleCallbacks() {
            @Override
            public void openApp() {
                openLeave[0]++;
            }

            @Override
            public void leaveApp() {
                openLeave[1]++;
            }
        };
        sdk.registerSDKLifecycleCallbacks(callbacks);
        // Created here and destroyed in finally, so nothing it starts outlives this test.
        ServiceController<OnlineExternalService> service = Robolectric.buildService(OnlineExternalService.class).create();
        // A baseline, because the singleton may keep a count raised by earlier tests.
        int starts = sdk.getCurrStartCounts();
        try {
            // setup drives the activity through create and resume, which counts as opening the app
            // and raises the current start count by one.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            assertEquals(1, openLeave[0]);
            assertEquals(starts + 1, sdk.getCurrStartCounts());
            assertSame(activity.get(), sdk.getTaskTopActivity());

            // Online time is added in steps, so 35 seconds of looper time show up as 30 in both
            // totals.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
            assertEquals(30, sdk.getTotalOnlineTime());
            assertEquals(30, sdk.getTodayTotalOnlineTime());

            // Stopping the only activity sends the app to the background and fires leaveApp once.
            activity.pause().stop();
            assertEquals(1, openLeave[1]);
            assertTrue(sdk.isRunInBackground());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // After 30 more seconds in the background the stored total is still 30: the clock
            // stops with no activity in front, and the in-memory total has been written to
            // jcext_appb.
            assertEquals(30, sp("jcext_appb").getInt("JC_SPU_TOTAL_ONLINE_TIME", 0));
        } finally {
            // Destroyed and unregistered so the singleton never calls this test's counters later.
            service.destroy();
            sdk.unregisterSDKLifecycleCallbacks(callbacks);
        }
    }

    /** The game's main activity, by the name the SDK looks for, in the task the test gives it. */
    public static class ELVORIAMainActivity extends Activity {
        /**
         * Set before setup; getTaskId returns it, which gives each launch its own task without a
         * real task stack.
         */
        int taskId;

        @Override
        public int getTaskId() {
            return taskId;
        }
    }

    // The user backs out of the main activity, then relaunches the game in the same process under a new task.
    @Test
    public void mainActivityRelaunchedInANewTaskOpensTheAppAgain() {
        sdk.setApplication(app);
        // Cleared so that no main activity left by an earlier test is still held.
        sdk.setELVORIAMainActivity(null);
        int starts = sdk.getCurrStartCounts();
        ActivityController<ELVORIAMainActivity> first = Robolectric.buildActivity(ELVORIAMainActivity.class);
        first.get().taskId = 1;
        // Each setup counts one start, so the two launches together add 2.
        first.setup().pause().stop().destroy();
        ActivityController<ELVORIAMainActivity> second = Robolectric.buildActivity(ELVORIAMainActivity.class);
        second.get().taskId = 2;
        second.setup();
        try {
            // The second instance replaces the destroyed one as the main activity, and the app is
            // back in the foreground.
            assertSame(second.get(), sdk.getELVORIAMainActivity());
            assertFalse(sdk.isRunInBackground());
            assertEquals(starts + 2, sdk.getCurrStartCounts());
        } finally {
            second.pause().stop().destroy();
            // Reset so the singleton holds no activity from this test.
            sdk.setELVORIAMainActivity(null);
        }
    }
}
