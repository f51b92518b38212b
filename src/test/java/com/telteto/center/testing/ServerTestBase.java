package com.telteto.center.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telteto.center.stub.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

/** A test against the server stand-in: a fresh one for each test, stopped after it. */
public abstract class ServerTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** One stand-in for the whole class, started before the Application is created (it talks to the server in onCreate). */
    public abstract static class PerClass {

        protected static StubServer server;

        @BeforeClass
        public static void startServer() throws Exception {
            server = new StubServer().start(0).useForApp();
        }

        @AfterClass
        public static void stopServer() {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from the server's threads), timeoutMs at most. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
