/*
 * Wraps the measurement_prefs file: typed preference fields for ids, times and settings, plus
 * readers for consent, DMA consent, the measurement switch and handled trigger times. The file is
 * opened only in onInitialize(), so prefs is null before then; the preference fields fetch it
 * through getPrefs() on each use, which lets them be built as fields, but any read before
 * initialization fails.
 */
package analytics;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.util.Map;

/** What measurement keeps across starts; type 9 opens it. */
public class PersistedState extends Component {
    /**
     * Keys are this prefix plus a trigger id, e.g. trigger_done_7.
     */
    static final String TRIGGER_PREFIX = "trigger_done_";
    public SharedPreferences prefs;
    public final LongPreference firstOpenTime = new LongPreference(this::getPrefs, "first_open_time");
    public final LongPreference sessionId = new LongPreference(this::getPrefs, "session_id");
    public final LongPreference lastActivity = new LongPreference(this::getPrefs, "last_activity");
    public final StringPreference appInstanceId = new StringPreference(this::getPrefs, "app_instance_id");
    public final StringPreference activeRollouts = new StringPreference(this::getPrefs, "active_rollouts");
    /** "true" when allow_personalized_ads is false. */
    public final StringPreference npaSetting = new StringPreference(this::getPrefs, "npa");
    /** An ad click id, dropped by the ResetPolicy. */
    public final StringPreference resetEntry = new StringPreference(this::getPrefs, "ad_click_id");
    public final Preference initializedFlag = new Preference(this::getPrefs, "initialized");
    public final Preference defaultEventParams = new Preference(this::getPrefs, "default_event_parameters");

    public PersistedState(MeasurementRuntime runtime) {
        super(runtime);
    }

    @Override
    public void onInitialize() {
        // Mode 0 is MODE_PRIVATE.
        prefs = getContext().getSharedPreferences("measurement_prefs", 0);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /** Where a consent tool keeps TCF data. */
    public SharedPreferences getDefaultPrefs() {
        // The app's default preferences, a separate file from measurement_prefs.
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public ConsentSettings getConsent() {
        // No stored text gives settings with source UNSET and no values.
        return ConsentSettings.parse(prefs.getString("consent_settings", null));
    }

    public boolean acceptsConsentSource(int source) {
        // e.g. with nothing stored (source -30), any source of -30 or more is accepted.
        return ConsentSettings.canOverride(source, getConsent().source);
    }

    public DmaConsent getDmaConsent() {
        return DmaConsent.parse(prefs.getString("dma_consent_settings", null));
    }

    public Boolean getMeasurementEnabled() {
        // Tells never-set (null) apart from a stored false; the default true is never used, since
        // contains() was checked first.
        return prefs.contains("measurement_enabled") ? prefs.getBoolean("measurement_enabled", true) : null;
    }

    public void setMeasurementEnabled(Boolean enabled) {
        prefs.edit().putBoolean("measurement_enabled", enabled).apply();
    }

    public void setDeferredCollection(boolean deferred) {
        prefs.edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /** Last handled trigger time by id. */
    public SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().startsWith(TRIGGER_PREFIX)) {
                // The id is parsed from the key's suffix and the value cast to Long, matching what
                // markTriggerDone writes.
                timestamps.put(Integer.parseInt(e.getKey().substring(TRIGGER_PREFIX.length())), (Long) e.getValue());
            }
        }
        return timestamps;
    }

    public boolean isSessionExpired(long now) {
        // True when more than 30 minutes (1,800,000 ms) have passed since the last activity; with
        // none stored, the time counts from 0.
        return now - lastActivity.get() > 30 * 60 * 1000;
    }
}
