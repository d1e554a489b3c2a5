/*
 * Receives connection loss for its connector and moves the handling off the calling thread onto
 * that connector's worker.
 */
package analytics;

import android.content.ComponentName;

import app.dispatch.DispatchTask;

/** Where a lost service is reported; task type 18 handles it on the worker. */
public class ServiceConnectionHandler {
    public final ServiceConnector connector;

    public ServiceConnectionHandler(ServiceConnector connector) {
        this.connector = connector;
    }

    public void onServiceDisconnected(ComponentName name) {
        connector.getScheduler().runOnWorker(new DispatchTask(name, this, 18));
    }
}
