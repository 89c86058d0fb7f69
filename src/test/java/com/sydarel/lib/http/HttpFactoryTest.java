/*
 * Sends a GET through the OkHttp manager and a POST through the Volley manager that
 * HttpFactory.create returns. Both go to LoopbackApi's /echo path with one name parameter.
 * Response parses the reply into Echo, and the tests compare its method and name. request() blocks
 * on a latch that either listener callback opens, and on error the result stays null. CacheFile is
 * initialised in setUp, because the OkHttp test later reads the raw body back from it under the
 * hashCode of the key "columns".
 */
package com.sydarel.lib.http;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvidor.library.http.LoopbackApi;
import org.lorvidor.library.http.core.Params;
import org.lorvidor.library.http.module.volley.ISingleton;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpFactoryTest {

    public static class Echo {
        /**
         * Field names match the method and name keys of the JSON body the echo path returns.
         */
        String method;
        String name;
    }

    private LoopbackApi api;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        api = new LoopbackApi();
        ctx = RuntimeEnvironment.getApplication();
        CacheFile.init(ctx);
    }

    @After
    public void tearDown() {
        api.stub.stop();
    }

    private Echo request(HttpFactory.Type type, boolean post, String key) throws Exception {
        final Echo[] result = new Echo[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The third argument is the cache key. A null key is passed in the Volley test, which
        // checks no cache.
        Response<Echo> response = new Response<>(Echo.class, new Response.Listener<Echo>() {
            @Override
            public void onResponse(Echo echo) {
                result[0] = echo;
                done.countDown();
            }

            @Override
            public void onError(String error) {
                // An error also opens the latch, so request() returns null and the caller's field
                // access fails instead of the test waiting forever.
                done.countDown();
            }
        }, key);
        Params params = Params.newBuilder().url(api.url("/echo")).add("name", "Han Meimei").build();
        if (post) {
            HttpFactory.create(type).doPost(params, response);
        } else {
            HttpFactory.create(type).doGet(params, response);
        }
        LoopbackApi.await(done);
        return result[0];
    }

    @Test
    public void okHttpManagerGetsAndCachesBody() throws Exception {
        Echo echo = request(HttpFactory.Type.OkHttp, false, "columns");
        assertEquals("GET", echo.method);
        assertEquals("Han Meimei", echo.name);
        // The body is stored exactly as received, with its keys in the order the echo path writes
        // them.
        assertEquals("{\"method\":\"GET\",\"name\":\"Han Meimei\"}", CacheFile.getJson("columns".hashCode()));
    }

    @Test
    public void volleyManagerPosts() throws Exception {
        // The Volley singleton is given the context before the Volley request is made.
        ISingleton.getInstance().init(ctx);
        Echo echo = request(HttpFactory.Type.Volley, true, null);
        assertEquals("POST", echo.method);
        assertEquals("Han Meimei", echo.name);
    }
}
