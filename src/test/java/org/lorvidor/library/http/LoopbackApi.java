package org.lorvidor.library.http;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sydarel.stubserver.StubServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test side: a StubServer on loopback with host "api" ("/echo" answers method + params as JSON, "/flaky" fails while down). */
public class LoopbackApi {

    public final StubServer stub;
    public volatile boolean up = true;

    public LoopbackApi() throws IOException {
        stub = StubServer.start(0);
        stub.register("api", (path, params, exchange) -> {
            if (path.equals("/flaky") && !up) {
                StubServer.send(exchange, 500, "down");
                return;
            }
            Map<String, String> echo = new LinkedHashMap<>();
            echo.put("method", exchange.getRequestMethod());
            echo.putAll(params);
            StubServer.send(exchange, 200, JSON.toJSONString(echo));
        });
    }

    public String url(String path) {
        return stub.url() + "/api" + path;
    }

    /** Waits for the latch while running what is posted to the main looper. */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
