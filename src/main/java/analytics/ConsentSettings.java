/*
 * Holds per-type consent values tagged with the priority of the source that set them, reads them
 * from Bundle strings, and stores them as compact text that parse() turns back into settings.
 * canOverride() lets an equal or higher source replace a stored one.
 */
package analytics;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/** Consent from a source; a higher source wins; only DENIED withholds. */
public class ConsentSettings {
    /** Nothing stored; below all sources. */
    public static final int UNSET = -30;
    public final EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
    public final int source;

    public ConsentSettings(int source) {
        this.source = source;
    }

    public ConsentSettings(Map<ConsentType, ConsentValue> values, int source) {
        this.values.putAll(values);
        this.source = source;
    }

    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        // Only ad and analytics storage are read; the other two types are left out of the map.
        return new ConsentSettings(read(bundle, ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE), source);
    }

    static EnumMap<ConsentType, ConsentValue> read(Bundle bundle, ConsentType... types) {
        EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
        for (ConsentType type : types) {
            // Keys are the lower-case type names, e.g. "ad_storage"; a missing key gives null,
            // which of() maps to UNINITIALIZED.
            map.put(type, ConsentValue.of(bundle.getString(type.name().toLowerCase(Locale.ROOT))));
        }
        return map;
    }

    public boolean isSet() {
        // False when every value is UNINITIALIZED or the map is empty.
        return values.values().stream().anyMatch(v -> v != ConsentValue.UNINITIALIZED);
    }

    public static boolean canOverride(int newSource, int storedSource) {
        // Ties go to the newcomer: source 40 replaces a stored 40, and any source of -30 or more
        // replaces an empty store.
        return newSource >= storedSource;
    }

    public boolean isGranted(ConsentType type) {
        // A type missing from the map also counts as granted, since get() returns null.
        return values.get(type) != ConsentValue.DENIED;
    }

    public boolean allowsAnalytics() {
        return isGranted(ConsentType.ANALYTICS_STORAGE);
    }

    /** The stored form: source, ':', a digit (ordinal) per type. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(source + ":");
        for (ConsentType type : ConsentType.values()) {
            // Absent types are written as UNINITIALIZED, so there is always one digit per type in
            // declaration order; e.g. source 40 with ad storage GRANTED and analytics DENIED gives
            // "40:1200".
            text.append(values.getOrDefault(type, ConsentValue.UNINITIALIZED).ordinal());
        }
        return text.toString();
    }

    /** Ignores anything after the digits. */
    static ConsentSettings parse(String text) {
        if (text == null) {
            return new ConsentSettings(UNSET);
        }
        int colon = text.indexOf(':');
        ConsentSettings settings = new ConsentSettings(Integer.parseInt(text.substring(0, colon)));
        for (ConsentType type : ConsentType.values()) {
            // Each digit at colon+1+ordinal indexes ConsentValue by ordinal, so "40:1200" gives
            // source 40, AD_STORAGE GRANTED and ANALYTICS_STORAGE DENIED.
            settings.values.put(type, ConsentValue.values()[text.charAt(colon + 1 + type.ordinal()) - '0']);
        }
        return settings;
    }
}
