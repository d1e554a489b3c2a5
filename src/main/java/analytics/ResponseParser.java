/*
 * An upload engine component that declares nothing beyond its constructor.
 */
package analytics;

public class ResponseParser extends Component {
    public ResponseParser(UploadEngine engine) {
        super(engine);
    }
}
