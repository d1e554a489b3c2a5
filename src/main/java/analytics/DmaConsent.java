/*
 * Extends consent settings with the DMA types and a details string, computing its stored form once
 * at construction as the base consent text, a semicolon, then the details. parse() splits that
 * text back apart, and toString() returns the precomputed form, so later changes to values do not
 * show in it.
 */
package analytics;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/** Ad user data and ad personalization consent, with details (a TCF string). */
public class DmaConsent extends ConsentSettings {
    public final String details;
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentValue> values, int source, Boolean adPersonalization, String details) {
        super(values, source);
        if (adPersonalization != null) {
            // An explicit adPersonalization overrides whatever the map held for that type.
            this.values.put(ConsentType.AD_PERSONALIZATION, ConsentValue.of(adPersonalization));
        }
        this.details = details;
        serialized = super.toString() + ";" + details;
    }

    public DmaConsent(Boolean adUserData, int source, Boolean adPersonalization, String details) {
        // Only AD_USER_DATA goes in the map; a null adUserData becomes UNINITIALIZED.
        this(new EnumMap<>(Map.of(ConsentType.AD_USER_DATA, ConsentValue.of(adUserData))), source, adPersonalization, details);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(read(bundle, ConsentType.AD_USER_DATA, ConsentType.AD_PERSONALIZATION), source, null, null);
    }

    public static Boolean readAdPersonalization(Bundle bundle) {
        ConsentValue value = ConsentValue.of(bundle.getString("ad_personalization"));
        // Three-way result: null when unset or unrecognized, otherwise true for granted and false
        // for denied.
        return value == ConsentValue.UNINITIALIZED ? null : value == ConsentValue.GRANTED;
    }

    public boolean hasValues() {
        return isSet();
    }

    static DmaConsent parse(String text) {
        if (text == null) {
            return new DmaConsent((Boolean) null, UNSET, null, null);
        }
        ConsentSettings settings = ConsentSettings.parse(text);
        // For "40:0012;abc" the details are "abc"; string concatenation writes a null details as
        // "null", which is turned back into null here.
        String details = text.substring(text.indexOf(';') + 1);
        return new DmaConsent(settings.values, settings.source, null, details.equals("null") ? null : details);
    }

    @Override
    public String toString() {
        return serialized;
    }
}
