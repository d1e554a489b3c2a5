/*
 * Answers two questions for the measurement runtime, and both read live runtime state on every
 * call.
 */
package analytics;

/** The ad click id goes while measurement is on and ad storage denied. */
public class ResetPolicy {
    public final MeasurementRuntime runtime;

    public ResetPolicy(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public boolean isEnabled() {
        return runtime.isEnabled();
    }

    public boolean shouldReset() {
        // Consent is read again on each call, so a change in ad storage consent shows up at once.
        return !runtime.persistedState.getConsent().isGranted(ConsentType.AD_STORAGE);
    }
}
