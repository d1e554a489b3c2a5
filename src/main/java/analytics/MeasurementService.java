package analytics;

import android.os.RemoteException;

import java.util.List;

/**
 * Calls the runtime makes on the measurement service; only setCurrentScreen declares
 * RemoteException.
 */
public interface MeasurementService {
    void setCurrentScreen(long id, String name, String className, String packageName) throws RemoteException;

    /** Kind 0 consent, 1 DMA consent, 13 default event parameters. */
    void send(int kind, AppInfo app, Object value);

    String getAppInstanceId();

    List<TriggerUri> getTriggerUris();

    int version();
}
