/*
 * Owner of a set of components: it supplies the context and a shared log and worker, and each
 * component reports its initialization back through componentInitialized(). checkInitialized()
 * tells a component that was never created apart from one that exists but has not finished
 * prepare().
 */
package analytics;

import android.content.Context;

/** What a component needs from its owner, the measurement runtime or the upload engine. */
public abstract class Host {
    public final Context context;
    /**
     * Field initializers run before the constructor body, so log and worker are created while
     * context is still null and must reach it later through this host.
     */
    public final MeasurementLog log = new MeasurementLog(this);
    public final WorkerScheduler worker = new WorkerScheduler(this);

    protected Host(Context context) {
        this.context = context;
    }

    public static void checkInitialized(Component component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    public WorkerScheduler getScheduler() {
        return worker;
    }

    public MeasurementLog getLog() {
        return log;
    }

    public Context getContext() {
        return context;
    }

    /** Counts one more component as initialized. */
    public abstract void componentInitialized();
}
