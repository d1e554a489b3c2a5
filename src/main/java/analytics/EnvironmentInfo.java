/*
 * A component with no behavior beyond Component's, owned by the measurement runtime.
 */
package analytics;

public class EnvironmentInfo extends Component {
    public EnvironmentInfo(MeasurementRuntime runtime) {
        super(runtime);
    }
}
