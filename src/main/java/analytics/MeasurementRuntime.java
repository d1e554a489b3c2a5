/*
 * Owns the measurement components and counts how many have finished initialization. The
 * constructor builds config, persisted state, utils, the recorder and the session tracker, and
 * prepares the log, worker, recorder and session tracker at once; the other component fields stay
 * null until assigned. isReady() combines permissions with the state of the app's receiver and job
 * service, and isEnabled() settles collection from stored, manifest and default values in that
 * order.
 */
package analytics;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/** Built here, started by task type 9 on the worker. */
public class MeasurementRuntime extends Host {
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public final MeasurementConfig config;
    public final PersistedState persistedState = new PersistedState(this);
    public final MeasurementUtils utils = new MeasurementUtils(this);
    public final EventRecorder recorder = new EventRecorder(this);
    public final SessionTracker sessionTracker = new SessionTracker(this);
    public final long startTime = System.currentTimeMillis();
    /** 4 prepared here, 4 by type 9, and utils, state and app metadata inline there. */
    public final int expectedComponents = 11;
    public String presetAppId;
    public EnvironmentInfo environmentInfo;
    public AppMetadata appMetadata;
    public LocalDataStore localStore;
    public ServiceConnector serviceConnector;
    public boolean initialized;

    public MeasurementRuntime(Context context) {
        super(context);
        config = new MeasurementConfig(context);
        log.prepare();
        worker.prepare();
        recorder.prepare();
        sessionTracker.prepare();
    }

    public static void checkPresent(Component c) {
        if (c == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void checkActive(Component c) {
        checkInitialized(c);
    }

    public AppMetadata getAppMetadata() {
        return appMetadata;
    }

    public ServiceConnector getServiceConnector() {
        // Throws unless the connector was created and prepared; null and not-yet-prepared give
        // different messages.
        checkActive(serviceConnector);
        return serviceConnector;
    }

    public void prepareAppIds() {
        worker.assertOnWorker();
        getAppMetadata().checkLoaded();
    }

    /** Permissions; unless instant app or service side, receiver and job service. */
    public boolean isReady() {
        // Both network permissions must be granted in every case.
        boolean ready = utils.hasPermission("android.permission.INTERNET") && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE");
        // Instant apps and the measurement service's own package skip the receiver and job-service
        // checks.
        if (!wrappers.PackageChecks.forContext(context).isInstantApp() && !config.isServiceSide()) {
            // The receiver is looked up as a receiver and the job service as a service; a missing
            // entry counts as disabled.
            ready &= MeasurementUtils.isReceiverEnabled(context)
                    && MeasurementUtils.isEnabled(context, "com.google.android.gms.measurement.AppMeasurementJobService", true);
        }
        return ready;
    }

    /** Persisted choice, else manifest, else on. */
    public boolean isEnabled() {
        // e.g. no stored choice and a manifest false gives false; no stored choice and no manifest
        // key gives true.
        Boolean enabled = persistedState.getMeasurementEnabled();
        if (enabled == null) {
            enabled = config.getManifestBoolean("google_analytics_collection_enabled");
        }
        return enabled == null || enabled;
    }

    @Override
    public void componentInitialized() {
        initializedComponents.incrementAndGet();
    }
}
