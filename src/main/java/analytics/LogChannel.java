/*
 * Formats a message with its arguments and writes it to the Android log under tag "FA" at this
 * channel's priority.
 */
package analytics;

import android.util.Log;

/** One level of the measurement log; each message goes to Android's log with its arguments. */
public class LogChannel {
    public final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public void log(String message, Object... args) {
        StringBuilder text = new StringBuilder(message);
        for (int i = 0; i < args.length; i++) {
            // e.g. log("Saved", 3, "x") prints "Saved: 3, x".
            text.append(i == 0 ? ": " : ", ").append(args[i]);
        }
        Log.println(priority, "FA", text.toString());
    }
}
