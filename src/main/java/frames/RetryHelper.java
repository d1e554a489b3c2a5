/*
 * Posts a retry on the main looper after a delay and keeps the posted task in scheduledTask.
 */
package frames;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchTask;

/** Schedules a retry; the scheduled task clears itself when it runs (DispatchTask type 25). */
public class RetryHelper {
    public Runnable scheduledTask;
    final Handler handler = new Handler(Looper.getMainLooper());

    public void retry(Runnable runnable, long delayMs) {
        scheduledTask = new DispatchTask(runnable, this, 25);
        // postDelayed counts delayMs in uptime, which does not advance while the device is in deep
        // sleep.
        handler.postDelayed(scheduledTask, delayMs);
    }
}
