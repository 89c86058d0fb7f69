package com.sydarel.newsconference;

import android.os.Looper;

import com.sydarel.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test side: the stub server on a free loopback port, with the app's server setting pointed at it. */
public class StubServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        System.setProperty("newsconference.server", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("newsconference.server");
        server.stop();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
