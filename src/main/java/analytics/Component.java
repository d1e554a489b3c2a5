/*
 * Base for the parts a Host owns: each reaches its context, log and worker through the host.
 * prepare() runs onInitialize() once, has the host count it, then sets initialized, which
 * checkReady() demands before use.
 */
package analytics;

import android.content.Context;

/** A part of a Host that is initialized once, on the host's worker. */
public abstract class Component {
    public final Host runtime;
    public boolean initialized;

    protected Component(Host runtime) {
        this.runtime = runtime;
    }

    public void onInitialize() {
    }

    /** Initializes once: refuses a second time, runs onInitialize(), counts and marks. */
    public void prepare() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        onInitialize();
        runtime.componentInitialized();
        // Set last, so an onInitialize() that throws leaves the component unmarked and uncounted.
        initialized = true;
    }

    public void assertOnWorker() {
        runtime.getScheduler().assertOnWorker();
    }

    public void checkReady() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public MeasurementLog getLog() {
        return runtime.getLog();
    }

    public Context getContext() {
        return runtime.getContext();
    }
}
