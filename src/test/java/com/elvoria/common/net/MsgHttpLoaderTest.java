/*
 * Runs MsgHttpLoader requests against a local StandInServer and waits on a latch, since the answer
 * arrives asynchronously. The first test checks that the served JSON comes back through
 * onLoadFinish, and that the posted body carries appid, appkey, package, api_version and the extra
 * params. The second checks that a 404 reaches onLoadError together with its body.
 */
package com.elvoria.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvoria.common.core.JCError;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The loaders name hosts that don't resolve here; the manifest's JC_BACKEND_URL sends them to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgHttpLoaderTest {

    /**
     * Fills MsgHttpLoader's hooks with fixed values; the 100001 and normal passed to the
     * superclass come back in the posted body as appid and appkey.
     */
    private static class Loader extends MsgHttpLoader {
        private final String url;
        private final Map<String, Object> ex;

        Loader(Context context, String url, Map<String, Object> ex) {
            super(context, "100001", "normal");
            this.url = url;
            this.ex = ex;
        }

        @Override
        protected String getApiVersion() {
            return "1.0";
        }

        @Override
        protected int onPrepareType() {
            return 1;
        }

        @Override
        protected String onPrepareURL() {
            return url;
        }

        /**
         * Null means no extra parameters, as the 404 test passes.
         */
        @Override
        protected Map<String, Object> reqParamEx() {
            return ex;
        }
    }

    /**
     * Records what the listener receives. Finish and error each release the latch, so await
     * returns on whichever comes first.
     */
    private static class Result implements OnHttpLoaderListener {
        final CountDownLatch done = new CountDownLatch(1);
        int started = -1;
        Object finish;
        String errorBody;
        JCError error;

        @Override
        public void onLoadStart(int id) {
            started = id;
        }

        @Override
        public void onLoadFinish(int id, Object response) {
            finish = response;
            done.countDown();
        }

        @Override
        public void onLoadError(int id, String response, JCError error) {
            errorBody = response;
            this.error = error;
            done.countDown();
        }

        @Override
        public void onLoadCanceled(int id) {
        }

        Result await() throws InterruptedException {
            // Fails the test if neither finish nor error arrives within 20 seconds.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void postsTheRequestAndHandsBackTheJsonAnswer() throws Exception {
        StandInServer server = StandInServer.start();
        // The number of logs already received, so only bodies posted after this point are
        // searched.
        int before = server.backend.trackLogs.size();
        JSONArray logs = new JSONArray().put(new JSONObject().put("key", "start_app"));
        Result r = new Result();
        new Loader(RuntimeEnvironment.getApplication(), "https://api.strategy.example/v4/scheme/tracklog",
                Map.of("logs", logs, "probe", "msg-http-loader")).start(7, r);
        r.await();

        // onLoadStart receives the id that was passed to start.
        assertEquals(7, r.started);
        assertNull(r.error);
        String file = Files.readString(Path.of("stubs/standin/backend/tracklog.json"));
        // The expected answer is the file the server serves; both sides are re-serialised through
        // JSONObject, so formatting doesn't matter.
        assertEquals(new JSONObject(file).toString(), r.finish.toString());

        // the start's own uploads may land beside this one
        JSONObject posted = new JSONObject(server.backend.trackLogs.stream().skip(before)
                .filter(body -> body.contains("msg-http-loader")).findFirst().orElseThrow());
        assertEquals("100001", posted.getString("appid"));
        // appkey carries the channel string given to the constructor.
        assertEquals("normal", posted.getString("appkey"));
        assertEquals("com.elvoria.demo", posted.getString("package"));
        assertEquals("1.0", posted.getString("api_version"));
        assertEquals("start_app", posted.getJSONArray("logs").getJSONObject(0).getString("key"));
    }

    @Test
    public void serverErrorReachesOnLoadError() throws Exception {
        StandInServer.start();
        Result r = new Result();
        // The server has no such path, so it answers 404.
        new Loader(RuntimeEnvironment.getApplication(), "https://api.strategy.example/v4/scheme/nosuch", null).start(8, r);
        r.await();

        assertNull(r.finish);
        // The HTTP status becomes the JCError code, and the error body names the missing path.
        assertEquals(404, r.error.code);
        assertTrue(r.errorBody.contains("nosuch"));
    }
}
