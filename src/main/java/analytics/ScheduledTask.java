/*
 * Runs recorder work after a delay on the measurement worker. schedule stamps the time and posts
 * this task, and fire then picks the work by kind.
 */
package analytics;

import app.dispatch.DispatchTask;

/** Later work through task type 8: kind 0 trigger retry, 1 TCF refresh. */
public class ScheduledTask extends DelayedTask {
    final EventRecorder recorder;
    final int kind;

    public ScheduledTask(EventRecorder recorder, MeasurementRuntime runtime, int kind) {
        this.recorder = recorder;
        this.kind = kind;
    }

    public void schedule(long delayMs) {
        scheduledAt = System.currentTimeMillis();
        recorder.getScheduler().schedule(new DispatchTask(recorder, this, 8), delayMs);
    }

    @Override
    public void fire() {
        // Any kind other than 0, not just 1, refreshes the TCF data.
        if (kind == 0) {
            recorder.processTriggerQueue();
        } else {
            recorder.refreshTcfData();
        }
    }
}
