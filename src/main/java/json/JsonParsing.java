/*
 * Turns JSON text into plain Java values by recursive descent over android.util.JsonReader. parse
 * reads exactly one value of whatever kind peek reports, recursing into objects and arrays.
 * parseJson wraps a string in a reader and requires the top value to be an object.
 */
package json;

import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.*;

/** Reads JSON into HashMap, ArrayList, String, Double, Boolean and null. */
public class JsonParsing implements app.json.JsonValueParser {
    /** Malformed text fails with IOException, a value that is not an object with ClassCastException. */
    public static HashMap parseJson(String text) throws IOException {
        return (HashMap) new JsonParsing().parse(new JsonReader(new StringReader(text)));
    }

    @Override
    public Object parse(JsonReader r) throws IOException {
        // peek chooses the branch without consuming anything; each branch then consumes one whole
        // value, which keeps the callers' hasNext loops in step.
        switch (r.peek()) {
            case BEGIN_OBJECT:
                // Duplicate names keep the last value, because put overwrites the earlier one.
                HashMap<String, Object> map = new HashMap<>();
                r.beginObject();
                while (r.hasNext()) map.put(r.nextName(), parse(r));
                r.endObject();
                return map;
            case BEGIN_ARRAY:
                ArrayList<Object> list = new ArrayList<>();
                r.beginArray();
                while (r.hasNext()) list.add(parse(r));
                r.endArray();
                return list;
            case NUMBER:
                // Every number becomes a Double, so 2 reads back as 2.0.
                return r.nextDouble();
            case BOOLEAN:
                return r.nextBoolean();
            case NULL:
                r.nextNull();
                return null;
            // Only STRING is expected here; any other token makes nextString throw.
            default:
                return r.nextString();
        }
    }
}
