/*
 * Runs the loader's supplier on whatever thread executes it, then posts the result and this task
 * to the main looper as a type-5 DispatchTask. Other code reads and writes cancelled and status.
 */
package loader;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.atomic.AtomicBoolean;

/** One background load; its result goes back to the main looper as DispatchTask type 5. */
public class LoadTask implements Runnable {
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AsyncLoader loader;
    public volatile TaskStatus status = TaskStatus.PENDING;

    public LoadTask(AsyncLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // If the supplier throws, the exception leaves run and nothing is posted.
        Object result = loader.load.get();
        new Handler(Looper.getMainLooper()).post(new app.dispatch.DispatchTask(result, this, 5));
    }
}
