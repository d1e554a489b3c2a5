/*
 * Single-method contract that reads one value from a JsonReader and returns it as an Object.
 */
package app.json;

import android.util.JsonReader;

import java.io.IOException;

public interface JsonValueParser {
	Object parse(JsonReader jsonReader) throws IOException;
}
