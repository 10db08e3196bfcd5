package com.elvoria.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;

import com.elvoria.router.JCRouter;
import com.elvoria.router.service.InAppService;
import com.sun.net.httpserver.HttpContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppStrategyTest {

    @BeforeClass
    public static void standIn() throws Exception {
        // Started once for the class; the test later goes through the same call to reach the
        // server's HTTP side, adding a context and removing it again.
        StandInServer.start();
    }

    @After
    public void leave() throws Exception {
        // Stops the host after each test so the next one starts from scratch; no activity is built
        // here, hence null.
        InAppHost.stop(null);
    }

    // The start fetches both strategies from the backend and caches them; the getters read memory, then the
    // cache, and ask the backend again at most once per 5 s.
    @Test
    public void strategiesFetchedAtStartCachedAndThrottled() throws Exception {
        // Returns the Application whose "jcext" preferences the strategy fetch writes to.
        Application app = InAppHost.start(null, null, null);
        SharedPreferences sp = app.getSharedPreferences("jcext", 0);
        // The fetch runs in the background, so poll until both keys are cached before reading
        // either strategy.
        InAppHost.await(() -> sp.contains("JC_SPU_APP_STRATEGY") && sp.contains("JC_SPU_OTHER_STRATEGY"));

        InAppService service = JCRouter.getInstance().getInAppService();
        String strategy = service.getInAppStrategy();
        assertEquals("111", new JSONObject(strategy).getString("inter_areaId"));
        InAppContext ctx = InAppContext.getInstance();
        assertEquals(30000, new JSONObject(ctx.getOtherStrategy()).getJSONObject("float").getInt("native_pacing"));
        // once in memory the cache isn't read again
        sp.edit().putString("JC_SPU_APP_STRATEGY", "{}").commit();
        assertEquals(strategy, service.getInAppStrategy());

        AtomicInteger asked = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        byte[] file = Files.readAllBytes(Path.of("stubs/standin/backend/otstrategy.json"));
        // The JDK HttpServer routes a request to the context with the longest matching path, so
        // this context takes the other-strategy requests.
        HttpContext counter = StandInServer.start().http.createContext("/v4/scheme/otstrategy", exchange -> {
            asked.incrementAndGet();
            try {
                // Waits at most 10 s, so a test that fails before the release doesn't leave the
                // server's thread blocked for good.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
        });
        try {
            // Clearing both memory and cache leaves the getter nothing to return but null, so it
            // has to go to the backend.
            ctx.otherStrategy = null;
            sp.edit().remove("JC_SPU_OTHER_STRATEGY").commit();
            // the start asked less than 5 s ago
            assertNull(ctx.getOtherStrategy());
            // 5 s later: one request, and none for a call right after it
            InAppHost.field(InAppContext.class, "otherStrategyLastLoadingTime", AtomicLong.class, ctx).addAndGet(-5000);
            assertNull(ctx.getOtherStrategy());
            assertNull(ctx.getOtherStrategy());
            // Lets the held reply through so the fetch can finish and write the cache.
            answer.countDown();
            InAppHost.await(() -> sp.contains("JC_SPU_OTHER_STRATEGY"));
            // Two getter calls inside the window, one request.
            assertEquals(1, asked.get());
            // org.json re-serialises the cached value, so the expected value is the file put
            // through the same normalisation, not its raw bytes.
            assertEquals(new JSONObject(new String(file, StandardCharsets.UTF_8)).toString(), ctx.getOtherStrategy());
        } finally {
            // Released again in case an assert failed before the release above; a second countDown
            // on a latch already at zero does nothing.
            answer.countDown();
            StandInServer.start().http.removeContext(counter);
        }
    }
}
