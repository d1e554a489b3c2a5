/*
 * A component holding one LogChannel per Android log level; notice and info both write at INFO
 * priority.
 */
package analytics;

import android.util.Log;

/** The measurement log, one channel a level. */
public class MeasurementLog extends Component {
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel notice = new LogChannel(Log.INFO);
    public final LogChannel warning = new LogChannel(Log.WARN);
    public final LogChannel error = new LogChannel(Log.ERROR);

    public MeasurementLog(Host runtime) {
        super(runtime);
    }

    /** Wraps a value so that only its length is shown in the log. */
    public static Object redact(String value) {
        // Only the length is kept, e.g. "abcdef" becomes "<6 chars>", and null stays null.
        return value == null ? null : "<" + value.length() + " chars>";
    }
}
