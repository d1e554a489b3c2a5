/*
 * Keeps the upload engine's first-run time in the upload_state preferences file, which is opened
 * in private mode on each access.
 */
package analytics;

/** The upload engine's preferences. */
public class UploadState extends Component {
    public final LongPreference firstRunTime =
            new LongPreference(() -> getContext().getSharedPreferences("upload_state", 0), "first_run_time");

    public UploadState(UploadEngine engine) {
        super(engine);
    }
}
