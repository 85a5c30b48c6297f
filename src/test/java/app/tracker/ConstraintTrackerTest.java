/*
 * Checks ConstraintTracker's listener rules through a subclass whose state is fixed and whose
 * executor only queues runnables, so the test decides when notifications run. It shows that the
 * first listener starts tracking and that every new listener gets the current state at once.
 * Changes reach the listeners only through the executor, and removing the last listener stops
 * tracking.
 */
package app.tracker;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.listeners.ConstraintListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstraintTrackerTest {
    static class NetworkTracker extends ConstraintTracker<String> {
        boolean tracking;

        NetworkTracker(Context context, List<Runnable> queue) {
            // queue::add serves as the executor, so posted notifications wait in queue until the
            // test runs them.
            super(context, () -> queue::add);
        }

        @Override public String readState() { return "offline"; }
        @Override public void startTracking() { tracking = true; }
        @Override public void stopTracking() { tracking = false; }
    }

    @Test
    public void listenersFollowTheState() {
        List<Runnable> queue = new ArrayList<>();
        NetworkTracker tracker = new NetworkTracker(RuntimeEnvironment.getApplication(), queue);
        List<String> a = new ArrayList<>();
        List<String> b = new ArrayList<>();
        ConstraintListener<String> first = a::add;
        ConstraintListener<String> second = b::add;

        tracker.addListener(first);
        assertTrue(tracker.tracking);
        assertEquals(List.of("offline"), a);
        tracker.addListener(second);
        assertEquals(List.of("offline"), b);

        // A change does not notify the listeners directly: a does not grow until the queued
        // runnable runs, and that one runnable notifies both listeners.
        tracker.setState("online");
        assertEquals(1, a.size());
        assertEquals(1, queue.size());
        queue.get(0).run();
        assertEquals(List.of("offline", "online"), a);
        assertEquals(List.of("offline", "online"), b);
        // An equal string in a new object queues nothing, so states are compared with equals, not
        // by identity; the queue still holds only the runnable that already ran.
        tracker.setState(new String("online"));
        assertEquals(1, queue.size());

        tracker.removeListener(first);
        assertTrue(tracker.tracking);
        tracker.removeListener(second);
        assertFalse(tracker.tracking);
    }
}
