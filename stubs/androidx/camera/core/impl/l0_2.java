// Stands in for the measurement SDK's runtime view: x() persisted state, zzj() log.
package androidx.camera.core.impl;

import analytics.MeasurementLog;
import analytics.MeasurementRuntime;
import analytics.PersistedState;

public class l0_2 {
    final MeasurementRuntime runtime;

    public l0_2(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public PersistedState x() {
        return runtime.persistedState;
    }

    public MeasurementLog zzj() {
        return runtime.log;
    }
}
