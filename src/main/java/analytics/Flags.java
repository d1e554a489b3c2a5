/*
 * Static defaults for the trigger switches and the stale trigger age, read through Flag.get() or
 * MeasurementConfig.isEnabled().
 */
package analytics;

/** The flags that the measurement code reads. */
public final class Flags {
    public static final Flag TRIGGER_REGISTRATION = new Flag("trigger_registration", true);
    public static final Flag TRIGGER_RESULT_HANDLING = new Flag("trigger_result_handling", true);
    public static final Flag TRIGGER_ERROR_CLASSIFICATION = new Flag("trigger_error_classification", true);
    /** Milliseconds; 0 turns stale trigger deletion off. */
    public static final Flag STALE_TRIGGER_URI_AGE = new Flag("stale_trigger_uri_age", 7L * 24 * 60 * 60 * 1000);

    private Flags() {
    }
}
