/*
 * Shared helpers for the screen tests. startServer and stopServer keep one content server on port
 * 18080, recorded in the JVM-wide system properties. waitFor and finishBackgroundWork move the
 * main looper and the AsyncTask queue forward. layOut forces lists to make child views, and
 * setRegion writes the preference that the screens filter by.
 */
package com.talterio.encore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/** Starts and stops the content stand-in, and waits on background work. */
public final class TestSupport {
    // Kept in the system properties: each Robolectric sandbox has its own copy of this class.
    private static final String SERVER = "test.contentserver";

    private TestSupport() {
    }

    public static void startServer() throws IOException {
        // Locked on the properties object so that two sandboxes starting at the same time cannot
        // both try to bind the port.
        synchronized (System.getProperties()) {
            if (!System.getProperties().containsKey(SERVER)) {
                System.getProperties().put(SERVER, ContentServer.start(18080));
            }
        }
    }

    /** Stops the stand-in, so that the app's requests fail; startServer brings it back. */
    public static void stopServer() {
        // remove both takes and clears the entry, so a second stop finds null and does nothing,
        // and the next startServer starts a new server.
        HttpServer server = (HttpServer) System.getProperties().remove(SERVER);
        if (server != null) server.stop(0);
    }

    /** Idles the main looper until the condition holds, for up to 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check so posted results are delivered; the 20 ms sleep between
            // rounds gives background threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the AsyncTasks a test started finish and delivers their results while the test is still
     * running, so that none reaches the next test's main looper.
     */
    public static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this one counts down only after every task
        // queued before it; idling afterwards delivers their posted results.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays out the view at the given size, so that its lists make their children. */
    public static <T extends View> T layOut(T view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for, so callers choose a size
        // big enough to make every child.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Saves the user's region, which the screens read from generalPrefs. */
    public static void setRegion(String region) {
        RuntimeEnvironment.getApplication().getSharedPreferences("generalPrefs", Context.MODE_PRIVATE)
                .edit().putString("userRegion", region).commit();
    }
}
