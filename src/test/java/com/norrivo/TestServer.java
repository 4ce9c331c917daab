package com.norrivo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norrivo.stub.server.StubServer;

import java.io.IOException;
import java.util.concurrent.Callable;

/** The server stand-in the tests share, and waiting for the app's requests to come back. */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    /** Starts the stand-in once and points WebParams at it; call before anything reads WebParams. */
    public static synchronized StubServer get() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("norrivo.server", server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting for the app");
    }
}
