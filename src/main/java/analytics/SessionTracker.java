/*
 * Keeps the persisted session current whenever engagement starts.
 */
package analytics;

/** An engagement start keeps the session or starts a new one. */
public class SessionTracker extends WorkerComponent {
    public final Engagement engagement = new Engagement();

    public SessionTracker(MeasurementRuntime runtime) {
        super(runtime);
    }

    public class Engagement {
        public void start() {
            PersistedState state = ((MeasurementRuntime) runtime).persistedState;
            long now = System.currentTimeMillis();
            // An expired session gets a new id in whole seconds, so now = 5000 ms gives id 5. The
            // activity time is refreshed either way.
            if (state.isSessionExpired(now)) {
                state.sessionId.set(now / 1000);
            }
            state.lastActivity.set(now);
        }
    }
}
