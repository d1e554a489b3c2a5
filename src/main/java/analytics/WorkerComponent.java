/*
 * The base for components that share their host's worker scheduler.
 */
package analytics;

/** A component whose work runs on its host's worker. */
public class WorkerComponent extends Component {
    public WorkerComponent(Host runtime) {
        super(runtime);
    }

    /** The worker must exist and be running; callable from any thread. */
    public void checkOnWorker() {
        // Tests only that the scheduler is initialized, not which thread is calling, so it also
        // passes off the worker.
        if (!getScheduler().initialized) {
            throw new IllegalStateException("Worker not initialized");
        }
    }

    public WorkerScheduler getScheduler() {
        return runtime.getScheduler();
    }
}
