/*
 * A runtime component whose reset() deletes the measurement_local.db database from the app's
 * storage.
 */
package analytics;

/** Events waiting for the service. */
public class LocalDataStore extends Component {
    public LocalDataStore(MeasurementRuntime runtime) {
        super(runtime);
    }

    public void reset() {
        getContext().deleteDatabase("measurement_local.db");
    }
}
