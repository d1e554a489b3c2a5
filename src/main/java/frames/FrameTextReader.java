/*
 * Accumulates text parts and joins them with no separator, so an empty list reads as an empty
 * string.
 */
package frames;

import java.util.ArrayList;

/** Collects the text frames of one message; frozen once read. */
public class FrameTextReader {
    public boolean frozen;
    public final ArrayList<String> parts = new ArrayList<>();

    @Override
    public String toString() {
        return String.join("", parts);
    }
}
