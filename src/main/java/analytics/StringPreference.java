/*
 * Reads and writes one string preference. The SharedPreferences come from the supplier on every
 * call, so the file is opened lazily.
 */
package analytics;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/** A string kept under one key of a SharedPreferences file; null removes it. */
public class StringPreference {
    private final Supplier<SharedPreferences> prefs;
    private final String key;

    public StringPreference(Supplier<SharedPreferences> prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public String get() {
        // Returns null when the key is absent.
        return prefs.get().getString(key, null);
    }

    public void set(String value) {
        prefs.get().edit().putString(key, value).apply();
    }
}
