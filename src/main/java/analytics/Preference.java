/*
 * One preference key used either as a boolean flag through set() or as a JSON object of string
 * values through getBundle(); the SharedPreferences are fetched through the supplier on each call.
 */
package analytics;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.function.Supplier;

/** A flag or a JSON object kept under one key of a SharedPreferences file. */
public class Preference {
    final Supplier<SharedPreferences> prefs;
    final String key;

    public Preference(Supplier<SharedPreferences> prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public void set(boolean value) {
        prefs.get().edit().putBoolean(key, value).apply();
    }

    /** The JSON object as a Bundle of strings; empty when unset. */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        try {
            // A missing key parses as "{}", giving an empty Bundle.
            JSONObject json = new JSONObject(prefs.get().getString(key, "{}"));
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                // getString turns non-string JSON values into text, e.g. 5 becomes "5"; if parsing
                // fails midway, keys already copied stay in the Bundle.
                bundle.putString(name, json.getString(name));
            }
        } catch (JSONException e) {
            // unreadable counts as none
        }
        return bundle;
    }
}
