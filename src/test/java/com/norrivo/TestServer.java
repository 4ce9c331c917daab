/*
 * Shares one StubServer among the tests and gives them ways to wait for the app. signIn stores a
 * registered user, call sends a raw HTTP request, and start opens the main screen after its
 * downloads. idleUntil and settle run the main looper until a condition holds or the Volley queue
 * is empty. get must run first in each test, since it also records what CloseLastTest stops.
 */
package com.norrivo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.norrivo.app.activity.LoadingActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.entity.User;
import com.norrivo.stub.server.StubServer;
import com.norrivo.utils.SharedPreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** The server stand-in the tests share, and waiting for the app's requests to come back. */
public final class TestServer {
    /**
     * Started on the first get and never replaced afterwards.
     */
    private static StubServer server;
    private static RequestQueue lastQueue;
    private static WindowManagerGlobal lastWindows;

    private TestServer() {
    }

    /**
     * Starts the stand-in once and points WebParams at it; call before anything reads WebParams.
     * Notes the test's request queue and windows, which CloseLastTest stops after it.
     */
    public static synchronized StubServer get() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        // each Robolectric sandbox (one per graphics mode) has its own stand-in; point its WebParams here
        System.setProperty("norrivo.server", server.url());
        // Recorded on every call, so CloseLastTest always sees the queue and windows of the test
        // that called get last.
        lastQueue = AppContext.getInstance().getRequestQueue();
        lastWindows = WindowManagerGlobal.getInstance();
        return server;
    }

    /**
     * Robolectric keeps a test's screens and threads past its end, and sets up the next test
     * running the main looper before its application exists: a late answer or banner tick that
     * redraws an old screen then fails that test. So, before each set-up, the previous test's
     * windows are stopped (a stopped window lays nothing out) and its request queue too.
     */
    public static final class CloseLastTest implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            if (lastQueue != null) {
                // Every pending request is cancelled before the queue stops, so no answer from the
                // old test is delivered to its screens.
                lastQueue.cancelAll(request -> true);
                lastQueue.stop();
            }
            if (lastWindows != null) {
                lastWindows.setStoppedState(null, true);
                // Cleared so these windows are not stopped again; the next get records new ones.
                lastWindows = null;
            }
        }
    }

    /** Registers phone (password 123456) on the stand-in and stores her as the app's signed-in user. */
    public static User signIn(String phone, String name) throws IOException {
        // The stub's register answer is user JSON. Gson maps it onto User, whose token and uuid
        // then go into the request security header.
        User user = new Gson().fromJson(get().register(phone, "123456", name), User.class);
        AppContext.getInstance().setUser(user);
        SharedPreferenceHelper.getInstance().setSecurityHeader(user.getToken(), user.getUuid(), "1.0", "norrivo");
        return user;
    }

    /** One request to the stand-in as the app sends it (token and body where given); answers its body. */
    public static String call(String method, String url, String token, String contentType, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the calling test with the method, URL and code.
        if (c.getResponseCode() != 200) {
            throw new AssertionError(method + " " + url + " answered " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * The program's start for the signed-in user: LoadingActivity opens MainActivity, which brings
     * the older version's libraries and points down; returns once they are stored.
     */
    public static MainActivity start() throws Exception {
        // Needs a stored user, as signIn makes; with the first-time flag off, LoadingActivity then
        // starts MainActivity.
        SharedPreferenceHelper.getInstance().setFirstTimeLogin(false);
        Intent next = shadowOf(Robolectric.setupActivity(LoadingActivity.class)).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the downloads are AsyncTasks run one after another: done once a task queued after them runs
        CountDownLatch downloaded = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this countDown runs only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        idleUntil(() -> downloaded.getCount() == 0);
        // One more idle runs the onPostExecute callbacks those tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Runs the main looper until the condition holds (Volley answers arrive there). A condition
     * that throws, e.g. on a view the screen is rebuilding, counts as not yet.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline; the do-while checks the condition at least once.
        long end = System.currentTimeMillis() + 10000;
        Exception last = null;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
                // A false answer clears the earlier exception, so a timeout reports only an
                // exception thrown by the last check.
                last = null;
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting for the app", last);
    }

    /** Runs the main looper until every request the app has queued is answered and delivered. */
    public static void settle() throws Exception {
        // Volley keeps in-flight requests in this private set until they finish, and reflection
        // reads it from the app's current queue.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(AppContext.getInstance().getRequestQueue());
        idleUntil(() -> {
            // Locks the set as Volley does when it adds and removes requests, so the check does
            // not race the network threads.
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }
}
