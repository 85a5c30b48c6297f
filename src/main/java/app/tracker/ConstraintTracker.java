/*
 * Holds a tracked value of type T and reports it to registered ConstraintListeners. Subclasses
 * supply readState, startTracking and stopTracking, and call setState when the value changes.
 * Tracking runs only while at least one listener is registered: the first addListener reads the
 * state and starts tracking, and removing the last listener stops it. Listener and state changes
 * happen under one lock, while change notifications run on the TaskExecutor's executor.
 */
package app.tracker;

import android.content.Context;

import androidx.work.Logger;

import app.executors.TaskExecutor;
import app.listeners.ConstraintListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ConstraintTracker <T>{

    private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");

    protected final TaskExecutor taskExecutor;

    protected final Context appContext;
    private final Object lock = new Object();
    /**
     * Insertion-ordered: adding a listener twice has no effect, and notification follows
     * registration order.
     */
    private final Set listeners = new LinkedHashSet();
    T state;

    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }
    public abstract T readState();

    public void addListener(ConstraintListener listener)
    {
        synchronized(this.lock) {
            if(this.listeners.add(listener)) {
                // The first listener reads the initial state and starts tracking
                if(this.listeners.size() == 1) {
                    this.state = this.readState();
                    Logger.get().debug(ConstraintTracker.TAG, String.format("%s: initial state = %s", this.getClass().getSimpleName(), this.state));
                    this.startTracking();
                }

                // Each newly added listener gets the current state at once, on the calling thread.
                listener.onConstraintChanged(this.state);
            }

        }
    }

    public void removeListener(ConstraintListener listener) {
        synchronized(this.lock) {
            if(this.listeners.remove(listener) && this.listeners.isEmpty()) {
                this.stopTracking();
            }

        }
    }

    public void setState(T newState) {
        synchronized(this.lock) {
            // Notifies only on a real change, by reference or equals: TRUE then TRUE again does
            // nothing, and null to FALSE notifies.
            if(this.state != newState && (this.state == null || !this.state.equals(newState))) {
                this.state = newState;
                // Listeners are notified on the executor, using a copy of the current set
                final List<ConstraintListener> listenersCopy = new ArrayList<>(this.listeners);
                this.taskExecutor.getExecutor().execute(new Runnable() {
                    public void run() {
                    for (ConstraintListener listener : listenersCopy) {
                        // Reads the field when the task runs, not newState, so a later setState
                        // that lands first shows its value instead.
                        listener.onConstraintChanged(ConstraintTracker.this.state);
                    }

                    }
                });
            }

        }
    }

    public abstract void startTracking();

    public abstract void stopTracking();
}
