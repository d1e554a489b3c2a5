/*
 * Holds one loader's supplier, executor and task bookkeeping. currentTask stays PENDING until
 * executePendingTask hands it to the executor, and a non-null cancellingTask blocks that start.
 * The fields are public and set by callers, so the order in which currentTask and cancellingTask
 * are updated decides when work begins.
 */
package loader;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

/** Runs its load on the executor, one task at a time; a cancelled task must finish before the next starts. */
public class AsyncLoader {
    public LoadTask currentTask;
    public LoadTask cancellingTask;
    public boolean abandoned;
    public LoadCompleteListener listener;
    final Supplier<?> load;
    final Executor executor;

    public AsyncLoader(Supplier<?> load, Executor executor) {
        this.load = load;
        this.executor = executor;
    }

    /** Starts the waiting current task once no cancelled task is finishing. */
    public void executePendingTask() {
        // All three conditions must hold, so a RUNNING or FINISHED task is never resubmitted.
        if (cancellingTask == null && currentTask != null && currentTask.status == TaskStatus.PENDING) {
            // The status is marked before submitting, so a repeated call cannot start the same
            // task twice.
            currentTask.status = TaskStatus.RUNNING;
            executor.execute(currentTask);
        }
    }
}
