/*
 * Ties itself to the upload engine through Component and adds no members.
 */
package analytics;

public class RemoteConfigLoader extends Component {
    public RemoteConfigLoader(UploadEngine engine) {
        super(engine);
    }
}
