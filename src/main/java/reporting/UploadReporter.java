/*
 * Packs the app name, state and detail into an immutable map and hands it to the sink.
 */
package reporting;

import java.util.Map;
import java.util.function.Consumer;

/** Sends a storage task's state, under its app's name, to a sink. */
public class UploadReporter {
    final Consumer<Map<String, String>> sink;

    public UploadReporter(Consumer<Map<String, String>> sink) {
        this.sink = sink;
    }

    public void report(String appName, String state, String detail) {
        // Map.of throws NullPointerException on a null argument, so all three values must be
        // non-null.
        sink.accept(Map.of("app", appName, "state", state, "detail", detail));
    }
}
