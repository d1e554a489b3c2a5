/*
 * Records the app's consent, measurement switch, ad-personalization property, TCF string and
 * trigger URIs, reaching stored state and the service connector through the owning
 * MeasurementRuntime. Consent writes go to the shared preferences and may queue a ConnectorTask to
 * send them, while DMA consent goes through a DispatchTask of type 15. Trigger URIs wait in a
 * queue that processTriggerQueue() takes from one at a time, and markTriggerDone() stores the
 * handled timestamp per id.
 */
package analytics;

import androidx.camera.core.impl.l0_2;

import com.google.common.util.concurrent.ListenableFuture;

import adservices.TriggerRegistrar;
import app.dispatch.DispatchTask;
import holder.CallbackHolder;

import java.util.ArrayDeque;
import java.util.Queue;

/** Keeps consent, user properties, TCF data and trigger URIs, on the worker. */
public class EventRecorder extends ScopedComponent {
    public final ResetPolicy resetPolicy;
    public final TriggerRegistrar triggerRegistrar = new TriggerRegistrar();
    final Queue<TriggerUri> triggerQueue = new ArrayDeque<>();
    public TcfPreferenceListener tcfListener;
    public ScheduledTask tcfTask;
    public ScheduledTask retryTask;
    public EventInterceptor eventInterceptor;
    public ConsentSettings consent;
    public String appInstanceId;
    public boolean collecting;
    public boolean registeringTrigger;
    public boolean backgroundRestricted;
    public int retryDelaySeconds = 1;

    public EventRecorder(MeasurementRuntime runtime) {
        super(runtime);
        resetPolicy = new ResetPolicy(runtime);
    }

    MeasurementRuntime owner() {
        return (MeasurementRuntime) runtime;
    }

    public PersistedState getPersistedState() {
        return owner().persistedState;
    }

    public MeasurementConfig getConfig() {
        return owner().config;
    }

    public ServiceConnector getServiceConnector() {
        return owner().getServiceConnector();
    }

    public l0_2 getSessionSource() {
        return new l0_2(owner());
    }

    /** With send, the service gets it too; time is not used here. */
    public void setConsent(ConsentSettings settings, long time, boolean send) {
        // apply() updates the in-memory preferences at once, so the ConnectorTask, which re-reads
        // consent when it runs, sees the new value.
        getPersistedState().prefs.edit().putString("consent_settings", settings.toString()).apply();
        if (send) {
            getServiceConnector().enqueue(new ConnectorTask(getServiceConnector(), 0));
        }
    }

    public void applyConsent(ConsentSettings settings) {
        // Keeps the settings in memory only; nothing is stored or sent.
        consent = settings;
    }

    /** Task type 15; the flag is not used here. */
    public void setDmaConsent(DmaConsent dmaConsent, boolean flag) {
        new DispatchTask(dmaConsent, this, 15).run();
    }

    /** Keeps allow_personalized_ads only, as npa. */
    public void setUserProperty(String origin, String name, String value, boolean flag) {
        if (name.equals("allow_personalized_ads")) {
            // npa is the inverse of the value: "false" stores "true", and any other value, null
            // included, stores "false".
            getPersistedState().npaSetting.set(String.valueOf("false".equals(value)));
        }
    }

    /** A new TCF string becomes the DMA details (source 40). */
    public void refreshTcfData() {
        String tcString = getPersistedState().getDefaultPrefs().getString("IABTCF_TCString", null);
        // Skips when no TCF string is stored or it equals the current DMA details, so an unchanged
        // string is not dispatched again.
        if (tcString != null && !tcString.equals(getPersistedState().getDmaConsent().details)) {
            // No consent values are given, so AD_USER_DATA is UNINITIALIZED and only the details
            // carry the string.
            setDmaConsent(new DmaConsent((Boolean) null, 40, null, tcString), true);
        }
    }

    public void setAppInstanceId(String id) {
        appInstanceId = id;
    }

    public void enableCollection() {
        collecting = true;
    }

    /** With apply, collection follows at once. */
    public void setMeasurementEnabled(Boolean enabled, boolean apply) {
        getPersistedState().setMeasurementEnabled(enabled);
        if (apply) {
            // Collection then follows isEnabled(), which reads the value just stored.
            collecting = owner().isEnabled();
        }
    }

    public Queue<TriggerUri> pendingTriggerUris() {
        // Returns the live queue, not a copy, so callers add to it directly.
        return triggerQueue;
    }

    /** Unless one is underway; the result comes back as task type 21. */
    public void processTriggerQueue() {
        assertOnWorker();
        // While registeringTrigger is true nothing is polled, so queued URIs stay in place for a
        // later call.
        TriggerUri next = registeringTrigger ? null : triggerQueue.poll();
        if (next != null) {
            // Set before the asynchronous call; nothing in this class clears it.
            registeringTrigger = true;
            ListenableFuture<?> future = triggerRegistrar.registerTriggerAsync(next.uri);
            // The listener runs on the scheduler's executor once the registration future
            // completes, carrying both the future and the URI.
            future.addListener(new DispatchTask(future, new CallbackHolder(this, next), 21), getScheduler().executor);
        }
    }

    /** Type 11 then skips it and older ones of its id. */
    public void markTriggerDone(TriggerUri uri) {
        // The key is the prefix plus the URI's id, e.g. trigger_done_3, holding its timestamp; a
        // later mark for the same id overwrites it.
        getPersistedState().prefs.edit().putLong(PersistedState.TRIGGER_PREFIX + uri.id, uri.timestamp).apply();
    }
}
