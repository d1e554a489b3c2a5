/*
 * A deferred call that sends one bundle, tagged with its kind and app info, through the
 * connector's service when it runs; the service is read when the task runs, not when it is built.
 */
package tasks;

import android.os.Bundle;

import analytics.AppInfo;
import analytics.ServiceConnector;

public class BundleTask implements Runnable {
    final ServiceConnector connector;
    final AppInfo app;
    final Bundle bundle;
    final int kind;

    public BundleTask(ServiceConnector connector, AppInfo app, Bundle bundle, int kind) {
        this.connector = connector;
        this.app = app;
        this.bundle = bundle;
        this.kind = kind;
    }

    @Override
    public void run() {
        connector.service.send(kind, app, bundle);
    }
}
