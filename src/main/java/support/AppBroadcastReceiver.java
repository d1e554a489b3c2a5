/*
 * On every broadcast, starts a new thread that runs RecorderTask with the runtime's recorder and
 * the fixed task number; the intent is not read.
 */
package support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import analytics.MeasurementRuntime;
import analytics.RecorderTask;

/** Kind 3 (triggers available) only: RecorderTask(task) on a new thread. */
public class AppBroadcastReceiver extends BroadcastReceiver {
    final MeasurementRuntime runtime;
    final int task;

    /**
     * kind is accepted but not stored; only runtime and task are used later.
     */
    public AppBroadcastReceiver(MeasurementRuntime runtime, int kind, int task) {
        this.runtime = runtime;
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new Thread(new RecorderTask(runtime.recorder, task)).start();
    }
}
