/*
 * Keeps a fixed reference to the upload engine and declares no methods.
 */
package analytics;

/** Handles calls made to the measurement service; they act on the upload engine. */
public class ServiceCallHandler {
    public final UploadEngine engine;

    public ServiceCallHandler(UploadEngine engine) {
        this.engine = engine;
    }
}
