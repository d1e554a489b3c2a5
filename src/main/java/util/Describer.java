/*
 * Maps state codes 0 to 5 to words, so 3 gives succeeded; any other code throws
 * ArrayIndexOutOfBoundsException.
 */
package util;

/** Words for a storage task's state code and for its error. */
public class Describer {
    static final String[] STATES = {"queued", "running", "paused", "succeeded", "failed", "canceled"};

    public static String describe(int state) {
        return STATES[state];
    }

    public static String describeDetail(Exception error) {
        // A null error reads as "no error".
        return error == null ? "no error" : error.toString();
    }
}
