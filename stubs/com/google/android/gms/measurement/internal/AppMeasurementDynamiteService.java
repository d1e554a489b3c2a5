// Stands in for the measurement SDK's module entry that app calls reach; a is its runtime.
package com.google.android.gms.measurement.internal;

import analytics.MeasurementRuntime;

public class AppMeasurementDynamiteService {
    public final MeasurementRuntime a;

    public AppMeasurementDynamiteService(MeasurementRuntime a) {
        this.a = a;
    }
}
