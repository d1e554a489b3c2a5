/*
 * An upload engine component with no members beyond its constructor.
 */
package analytics;

public class UploadWorker extends Component {
    public UploadWorker(UploadEngine engine) {
        super(engine);
    }
}
