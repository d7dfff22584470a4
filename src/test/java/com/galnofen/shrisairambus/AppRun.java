package com.galnofen.shrisairambus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.net.WebServiceClient;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import stubserver.StubServer;

/**
 * Runs the app's screens under Robolectric against the stand-in server: a rule that starts a fresh server for each
 * test and points the app at it, and the steps a user's phone would take (let the main looper run while the
 * AsyncTasks talk to the server, open the screen an activity started).
 */
public class AppRun extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port, so serviceUrl must be read after start.
        server = StubServer.start(0);
        // The app's client takes its address from this property, so it has to be set before any
        // screen starts.
        System.setProperty(WebServiceClient.URL_PROPERTY, server.serviceUrl());
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so that a later test cannot reach the stopped server.
        System.clearProperty(WebServiceClient.URL_PROPERTY);
    }

    /** Lets the main looper (and its clock) run until the condition holds, for at most thirty seconds of real time. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < deadline);
            // The paused main looper only runs delayed messages when its clock is moved; the sleep
            // gives the background threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last step posted for now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for the given time of its clock, with the background threads working in real time. */
    public static void settle(long millis) {
        waitFor(new BooleanSupplier() {
            // Each pass moves the app's clock 100 ms and takes at least 10 ms, so the clock can
            // run up to ten times faster than real time; the wait ends after a fifth of the time
            // in real time.
            final long end = System.currentTimeMillis() + millis / 5;
            public boolean getAsBoolean() { return System.currentTimeMillis() >= end; }
        });
    }

    /** Waits until the activity starts another one, checks which, and opens it as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so the next call sees a later
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The intent as sent, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, which would fail here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
