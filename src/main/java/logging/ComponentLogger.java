/*
 * Wraps android.util.Log with one fixed tag. The debug flag is set at construction and cannot
 * change later, while errors are always logged.
 */
package logging;

import android.util.Log;

/** Logs under one component's tag; debug lines only when debug logging is on. */
public class ComponentLogger {
    final String tag;
    final boolean debug;

    public ComponentLogger(String tag, boolean debug) {
        this.tag = tag;
        this.debug = debug;
    }

    public boolean isDebugEnabled() {
        return debug;
    }

    public void debug(String message, Throwable error) {
        // The flag is tested first, so debug calls do nothing while it is off.
        if (debug) Log.d(tag, message, error);
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
