/*
 * Answers configuration questions from three places: this app's manifest meta-data, a system
 * property naming a debug app, read once at construction, and Flag values. Every manifest lookup
 * re-reads the meta-data, and a missing package or meta-data block yields an empty Bundle, so
 * lookups return null or UNINITIALIZED instead of throwing.
 */
package analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads the app's manifest meta-data, the debug app and the flags. */
public class MeasurementConfig {
    public final Context context;
    public final String debugApp;
    public ConfigSource configSource;

    public MeasurementConfig(Context context) {
        this.context = context;
        String app;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // reflection failure leaves debugApp null.
            app = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "debug.firebase.analytics.app");
        } catch (ReflectiveOperationException e) {
            app = null;
        }
        this.debugApp = app;
    }

    public boolean isEnabled(String appId, Flag flag) {
        // Only a Boolean TRUE counts; any other value type, such as the Long stale age, gives
        // false.
        return Boolean.TRUE.equals(flag.get(appId));
    }

    Bundle metaData() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /** The manifest boolean for key, or null when it is missing. */
    public Boolean getManifestBoolean(String key) {
        Bundle metaData = metaData();
        // An absent key gives null, while a key that is present but not boolean gives false by
        // Bundle.getBoolean.
        return metaData.containsKey(key) ? metaData.getBoolean(key) : null;
    }

    /** UNINITIALIZED when unset; the flag is not used here. */
    public ConsentValue getConsentDefault(String key, boolean dmaKey) {
        return ConsentValue.of(metaData().get(key));
    }

    /** True inside the measurement service's own package. */
    public boolean isServiceSide() {
        return "com.google.android.gms".equals(context.getPackageName());
    }

    public boolean hasDeferredCollectionOverride() {
        return getManifestBoolean("google_analytics_deferred_analytics_collection") != null;
    }
}
