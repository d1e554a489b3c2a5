package analytics;

/**
 * An upload-engine component with no behavior beyond Component's.
 */
public class NetworkState extends Component {
    public NetworkState(UploadEngine engine) {
        super(engine);
    }
}
