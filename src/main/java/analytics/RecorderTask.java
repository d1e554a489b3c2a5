/*
 * Hands the service's trigger URIs to the recorder in two hops. It first moves to the measurement
 * worker, then goes onto the service connector's queue.
 */
package analytics;

import app.dispatch.DispatchTask;

/** Kind 0 only: the service's trigger URIs go to the recorder as task type 11. */
public class RecorderTask implements Runnable {
    final EventRecorder recorder;

    public RecorderTask(EventRecorder recorder, int kind) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.getScheduler().runOnWorker(() -> {
            ServiceConnector connector = recorder.getServiceConnector();
            // The service is read only when the queued task runs, and the connector runs it only
            // after a service is bound.
            connector.enqueue(() -> new DispatchTask(recorder, connector.service.getTriggerUris(), 11).run());
        });
    }
}
