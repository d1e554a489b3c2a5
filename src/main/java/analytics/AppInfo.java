/*
 * Holds an app's package id and GMP app id, handed to the measurement service with each send.
 */
package analytics;

/** What the measurement service and the upload engine know of one app. */
public class AppInfo {
    public final String appId;
    public final String gmpAppId;

    public AppInfo(String appId, String gmpAppId) {
        this.appId = appId;
        this.gmpAppId = gmpAppId;
    }
}
