/*
 * Holds tasks that need the measurement service and runs them once one is bound. enqueue adds a
 * task, drains the queue if a service is already present, and otherwise starts a bind. The bind
 * runs later on the worker, sets service and drains the queue in order. resetConnection drops the
 * service, so the next enqueue binds again.
 */
package analytics;

import com.google.android.gms.measurement.internal.LocalMeasurementService;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

/** Runs queued tasks against the measurement service once connected. */
public class ServiceConnector extends WorkerComponent {
    public MeasurementService service;
    /**
     * Set while a bind is pending, so repeated calls post only one bind task.
     */
    boolean connecting;
    public final ServiceConnectionHandler handler = new ServiceConnectionHandler(this);
    /**
     * Tasks run first in, first out, and each task is removed before it runs.
     */
    final Queue<Runnable> queue = new ArrayDeque<>();
    public long lastActivity;

    public ServiceConnector(MeasurementRuntime runtime) {
        super(runtime);
    }

    /** The bind completes later on the worker. */
    public void ensureConnected() {
        if (service == null && !connecting) {
            connecting = true;
            getScheduler().runOnWorker(() -> {
                connecting = false;
                service = new LocalMeasurementService();
                runQueue();
            });
        }
    }

    public void resetConnection() {
        service = null;
    }

    /** The flag is not used here. */
    public void reconnect(boolean flag) {
        resetConnection();
        ensureConnected();
    }

    public void enqueue(Runnable task) {
        queue.add(task);
        runQueue();
        ensureConnected();
    }

    void runQueue() {
        // service is checked before each task. A task that resets the connection therefore stops
        // the drain and leaves the rest queued.
        while (service != null && !queue.isEmpty()) {
            queue.poll().run();
        }
    }

    public boolean isServiceUpToDate() {
        // Also true when no service is bound. For example, version 0 gives false and 1 or above
        // gives true.
        return service == null || service.version() >= 1;
    }

    /** Prefs keep it only with analytics consent. */
    public void fetchAppInstanceId(AtomicReference<String> result) {
        enqueue(() -> {
            result.set(service.getAppInstanceId());
            MeasurementRuntime owner = (MeasurementRuntime) runtime;
            owner.recorder.setAppInstanceId(result.get());
            // The recorder gets the id in every case; the consent check gates only the preference
            // write.
            if (owner.persistedState.getConsent().allowsAnalytics()) {
                owner.persistedState.appInstanceId.set(result.get());
            }
        });
    }

    /** The flag is not used here. */
    public AppInfo buildAppInfo(boolean flag) {
        AppMetadata metadata = ((MeasurementRuntime) runtime).getAppMetadata();
        return new AppInfo(metadata.getAppId(), metadata.getGmpAppId());
    }

    public void recordServiceActivity() {
        lastActivity = System.currentTimeMillis();
    }
}
