/*
 * Loads the package name and the manifest's GMP and admob ids, and serves the first two through
 * getters that check readiness first. prepare() here only counts the component toward the
 * runtime's total and leaves initialized false, so getAppId() and getGmpAppId() throw "Not
 * initialized" while that flag stays unset.
 */
package analytics;

import android.os.Bundle;

/** The package, and the GMP and AdMob app ids from the manifest. */
public class AppMetadata extends Component {
    String appId;
    String gmpAppId;
    public String admobAppId;
    public String currentToken;
    public int tokenChanges;

    public AppMetadata(MeasurementRuntime runtime, long launchTime) {
        super(runtime);
    }

    /** Only counted; type 9 loads the ids by onInitialize(). */
    @Override
    public void prepare() {
        runtime.componentInitialized();
    }

    @Override
    public void onInitialize() {
        // An app without manifest meta-data yields an empty Bundle, so missing ids read as null
        // rather than throwing.
        Bundle metaData = ((MeasurementRuntime) runtime).config.metaData();
        appId = getContext().getPackageName();
        gmpAppId = metaData.getString("google_app_id");
        admobAppId = metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
    }

    public void checkLoaded() {
        checkReady();
    }

    public String getAppId() {
        checkLoaded();
        return appId;
    }

    public String getGmpAppId() {
        checkLoaded();
        return gmpAppId;
    }

    public void onTokenChanged() {
        tokenChanges++;
    }
}
