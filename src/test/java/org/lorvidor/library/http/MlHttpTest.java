/*
 * Robolectric tests run requests through MlHttp against a fresh LoopbackApi per test and check
 * what reaches a Listener. Each request blocks on its Result's latch through LoopbackApi.await,
 * which keeps idling the main looper so callbacks posted there can run, and Result records whether
 * delivery happened on the main thread. The cache tests flip the stub's up flag to make /flaky
 * fail and check which stored copy, if any, is delivered.
 */
package org.lorvidor.library.http;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvidor.library.http.core.Error;
import org.lorvidor.library.http.core.Params;
import org.lorvidor.library.http.core.response.StringResponse;
import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.http.module.volley.ISingleton;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MlHttpTest {

    private LoopbackApi api;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        api = new LoopbackApi();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        api.stub.stop();
    }

    /** What one request delivered: body or error code, and whether it came on the main thread. */
    private static class Result implements Listener<String> {
        /**
         * Counted down once per request; body stays null on errors and code stays 0 on success.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        int code;
        boolean onMain;

        @Override
        public void onResponse(boolean isCache, String response) {
            body = response;
            finish();
        }

        @Override
        public void onError(int code, String msg) {
            this.code = code;
            finish();
        }

        private void finish() {
            // Recorded before countDown, so the waiting test thread reads it after await returns.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done.countDown();
        }
    }

    private Result get(String path, boolean cache) throws Exception {
        Result r = new Result();
        // q is added as the int 1 and echoed back as the string "1", so a GET yields
        // {"method":"GET","q":"1"}.
        MlHttp.get().doGet(Params.newBuilder().url(api.url(path)).add("q", 1).build(), new StringResponse(cache, r));
        LoopbackApi.await(r.done);
        return r;
    }

    private void init(MlHttp.Type type) {
        MlHttp.initialize(MlConfig.newBuilder().setContext(ctx).setType(type).build());
    }

    private void getAndPost(MlHttp.Type type) throws Exception {
        init(type);
        Result got = get("/echo", false);
        assertEquals("{\"method\":\"GET\",\"q\":\"1\"}", got.body);
        assertTrue(got.onMain);

        Result posted = new Result();
        MlHttp.get().doPost(Params.newBuilder().url(api.url("/echo")).add("name", "Li Lei").build(), new StringResponse(posted));
        LoopbackApi.await(posted.done);
        assertEquals("{\"method\":\"POST\",\"name\":\"Li Lei\"}", posted.body);
        assertTrue(posted.onMain);
    }

    @Test
    public void okHttpModuleGetsAndPosts() throws Exception {
        getAndPost(MlHttp.Type.OkHttp);
    }

    @Test
    public void volleyModuleGetsAndPosts() throws Exception {
        // The Volley module's singleton is given the context before MlHttp is switched to it.
        ISingleton.getInstance().init(ctx);
        getAndPost(MlHttp.Type.Volley);
    }

    @Test
    public void failingRequestDeliversStoredCopyWhenCaching() throws Exception {
        init(MlHttp.Type.OkHttp);
        // While up, /flaky echoes GET and q=1; that body is what caching must later replay.
        String stored = get("/flaky", true).body;
        api.up = false;
        // StringCache: the copy from its memory layer
        assertEquals(stored, get("/flaky", true).body);
        // a new StringCache starts with empty memory: the copy comes from SharedPreferencesCache
        init(MlHttp.Type.OkHttp);
        assertEquals(stored, get("/flaky", true).body);
        // caching off: the failure itself
        assertEquals(500, get("/flaky", false).code);
    }

    @Test
    public void failingRequestWithoutStoredCopyReportsNull() throws Exception {
        api.up = false;
        // Robolectric starts each test with a fresh application, so no copy of /flaky is stored
        // yet and the error is Error.NULL's code, not 500.
        init(MlHttp.Type.OkHttp);
        assertEquals(Error.NULL.code, get("/flaky", true).code);
    }
}
