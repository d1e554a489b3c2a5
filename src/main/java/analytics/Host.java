package analytics;

import android.content.Context;

/** What a component needs from its owner: the measurement runtime or the upload engine. */
public interface Host {
    WorkerScheduler getScheduler();

    MeasurementLog getLog();

    Context getContext();

    /** Counts one more component as initialized. */
    void componentInitialized();
}
