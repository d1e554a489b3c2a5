/*
 * Runs measurement work on one thread. Immediate and delayed tasks share a single-thread executor,
 * so they run one at a time, in submission order and due order.
 */
package analytics;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The one worker thread on which the measurement components run. */
public class WorkerScheduler extends Component {
    public final ScheduledExecutorService executor;
    /**
     * Set by the thread factory when the executor creates its thread, and volatile so other
     * threads see it. It stays null until the first task starts the thread, so isWorkerThread is
     * false until then.
     */
    private volatile Thread thread;
    public WorkerScheduler(Host runtime) {
        super(runtime);
        executor = Executors.newSingleThreadScheduledExecutor(r -> thread = new Thread(r, "Measurement Worker"));
    }

    public void runOnWorker(Runnable task) {
        executor.execute(task);
    }

    public ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        return executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public boolean isWorkerThread() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void assertOnWorker() {
        if (!isWorkerThread()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
