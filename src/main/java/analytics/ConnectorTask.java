/*
 * A Runnable queued on the ServiceConnector that, when run, reads the current stored consent from
 * PersistedState and sends its text form with the app's info to the measurement service.
 */
package analytics;

/** Kind 0 sends the stored consent, 1 the DMA consent. */
public class ConnectorTask implements Runnable {
    final ServiceConnector connector;
    final int kind;

    public ConnectorTask(ServiceConnector connector, int kind) {
        this.connector = connector;
        this.kind = kind;
    }

    @Override
    public void run() {
        PersistedState state = ((MeasurementRuntime) connector.runtime).persistedState;
        // Any kind other than 0 takes the DMA consent.
        connector.service.send(kind, connector.buildAppInfo(false), (kind == 0 ? state.getConsent() : state.getDmaConsent()).toString());
    }
}
