/*
 * An upload engine component that adds no members beyond its constructor.
 */
package analytics;

public class UploadCoordinator extends Component {
    public UploadCoordinator(UploadEngine engine) {
        super(engine);
    }
}
