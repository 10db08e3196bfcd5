/*
 * Tests for Retryer, AsyncRetryer and MapCacher, run on Robolectric's paused main looper so that
 * delayed work advances only when idleFor moves the clock. The Retryer cases check three things:
 * the first try runs at once, each later try waits the set delay, and the run ends with either the
 * after task or the timeout, then hands over to the next retryer. The AsyncRetryer cases count the
 * tries and check that it ends only once. The MapCacher case checks that entries stop coming back
 * from getByExpiry on expiry while getByAnyway still returns them.
 */
package com.elvoria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryerAndCacheTest {

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it. A task
     * posted 1000 ms ahead therefore runs only once the idled time adds up to 1000.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void retryerTriesAfterEachDelayUntilDoneThenStartsNext() {
        List<String> log = new ArrayList<>();
        // A one-element array so the lambda can change the count while the variable stays
        // effectively final.
        int[] tries = {0};
        Retryer next = new Retryer().setRetryCallback(() -> {
            log.add("next");
            return false;
        });
        // The callback asks for another try while it returns true. Tries 1 and 2 return true (1 <
        // 3, 2 < 3) and try 3 returns false, so the run ends after three tries. That is within the
        // five counts, so no "timeout" is logged.
        new Retryer().setRetryCallback(() -> ++tries[0] < 3)
                .setAfterRetryerTask(() -> log.add("after"))
                .timeout(() -> log.add("timeout"))
                .setRetryCounts(5)
                .setDelayTime(1000)
                .setNextRetryer(next)
                .start();

        // Idling for zero runs only tasks already due, which shows the first try needs no wait.
        idleFor(0);
        assertEquals(1, tries[0]);
        // 999 ms is one short of the delay, so the second try has not run yet; the next
        // millisecond brings it.
        idleFor(999);
        assertEquals(1, tries[0]);
        idleFor(1);
        assertEquals(2, tries[0]);
        idleFor(1000);
        assertEquals(3, tries[0]);
        // The after task is logged before the next retryer's callback runs. That callback returns
        // false, so it logs only once.
        assertEquals(List.of("after", "next"), log);
    }

    @Test
    public void retryerTimesOutAfterItsCountsAndStillStartsNext() {
        List<String> log = new ArrayList<>();
        int[] tries = {0};
        new Retryer().setRetryCallback(() -> {
                    tries[0]++;
                    return true;
                })
                .setAfterRetryerTask(() -> log.add("after"))
                .timeout(() -> log.add("timeout"))
                .setRetryCounts(3)
                .setDelayTime(100)
                .setNextRetryer(new Retryer().setAfterRetryerTask(() -> log.add("next")))
                .start();

        // 10000 ms is far beyond three tries at 100 ms apart. Because the callback always returns
        // true, the count stops the run at 3.
        idleFor(10000);
        assertEquals(3, tries[0]);
        // The timeout replaces the after task here, and the next retryer still runs even though it
        // has no retry callback.
        assertEquals(List.of("timeout", "next"), log);
    }

    @Test
    public void asyncRetryerRetriesUpToCountsAndEndsOnce() {
        List<String> log = new ArrayList<>();
        AsyncRetryer timesOut = AsyncRetryer.build().setRetryCounts(3)
                .setCallback(() -> log.add("done"))
                .timeout(() -> log.add("timeout"));
        // start runs the task once and each retry runs it again until three tries have been made.
        // The third retry therefore logs "timeout" instead of a try, and the finish and retry
        // after it add nothing.
        timesOut.start(() -> log.add("try"));
        timesOut.retry();
        timesOut.retry();
        timesOut.retry();
        timesOut.finish();
        timesOut.retry();
        assertEquals(List.of("try", "try", "try", "timeout"), log);

        log.clear();
        AsyncRetryer finishes = AsyncRetryer.build().setRetryCounts(3)
                .setCallback(() -> log.add("done"))
                .timeout(() -> log.add("timeout"));
        finishes.start(() -> log.add("try"));
        finishes.retry();
        // finish after one retry ends with "done". The retry and finish that follow are ignored.
        finishes.finish();
        finishes.retry();
        finishes.finish();
        assertEquals(List.of("try", "try", "done"), log);
    }

    @Test
    public void asyncRetryerModeOneRunsTheTaskOnAWorker() throws Exception {
        AtomicReference<Thread> ran = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        // The latch wait stands in for idling the looper, because mode 1 runs the task on a thread
        // other than the test's.
        AsyncRetryer.build().mode(1).start(() -> {
            ran.set(Thread.currentThread());
            latch.countDown();
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ran.get());
    }

    @Test
    public void mapCacherKeepsValuesUntilTheirLifetimeOrExpiry() {
        MapCacher<String> cacher = new MapCacher<>();
        cacher.add("a", "A", 1000L);
        // A null key is stored and read back like any other key.
        cacher.add(null, "N", 1000L);
        assertEquals("A", cacher.getByExpiry("a"));
        assertEquals("N", cacher.getByExpiry(null));
        // The 1000 ms lifetime is counted on the clock the looper idles, and an entry is already
        // expired at exactly 1000 ms.
        idleFor(1000);
        assertNull(cacher.getByExpiry("a"));
        assertEquals("A", cacher.getByAnyway("a"));

        cacher.add("b", "B", 60000L);
        // expiry ends b's 60 s lifetime at once. The value stays readable through getByAnyway
        // until remove drops it.
        cacher.expiry("b");
        assertNull(cacher.getByExpiry("b"));
        assertEquals("B", cacher.getByAnyway("b"));
        cacher.remove("b");
        assertNull(cacher.getByAnyway("b"));
        assertNull(cacher.getByAnyway("missing"));
    }
}
