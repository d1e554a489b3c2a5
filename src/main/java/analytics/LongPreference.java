/*
 * Reads and writes one long setting, fetching the SharedPreferences through the supplier on every
 * call so the file may be opened after this object is built.
 */
package analytics;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/** A long kept under one key of a SharedPreferences file; 0 when unset. */
public class LongPreference {
    private final Supplier<SharedPreferences> prefs;
    private final String key;

    public LongPreference(Supplier<SharedPreferences> prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public long get() {
        return prefs.get().getLong(key, 0L);
    }

    public void set(long value) {
        prefs.get().edit().putLong(key, value).apply();
    }
}
