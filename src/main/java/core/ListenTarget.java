/*
 * Names a database location by its slash-separated path.
 */
package core;

import java.util.ArrayList;

/** A database location, such as "users/ann". */
public class ListenTarget {
    public final String path;

    public ListenTarget(String path) {
        this.path = path;
    }

    public ArrayList<String> toPathSegments() {
        ArrayList<String> segments = new ArrayList<>();
        // Empty pieces are dropped, so "/users//ann/" gives [users, ann] and an empty path gives
        // an empty list.
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments;
    }
}
