/*
 * Supplies the Executor on which queued or background tasks run.
 */
package app.executors;

import java.util.concurrent.Executor;

public interface TaskExecutor {
    Executor getExecutor();
}
