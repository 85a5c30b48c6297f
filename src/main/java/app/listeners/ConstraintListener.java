/*
 * Callback that receives a tracked state value of type T.
 */
package app.listeners;

public interface ConstraintListener<T> {
    void onConstraintChanged(T state);
}
