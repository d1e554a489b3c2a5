/*
 * A worker component whose runtime must be a MeasurementRuntime, because the metadata getter casts
 * to that type.
 */
package analytics;

public class ScopedComponent extends WorkerComponent {
    public ScopedComponent(MeasurementRuntime runtime) {
        super(runtime);
    }

    public AppMetadata getAppMetadata() {
        return ((MeasurementRuntime) runtime).getAppMetadata();
    }
}
