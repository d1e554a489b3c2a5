/*
 * Declares the app-facing measurement calls: events, user and conditional properties, ad unit
 * exposure, event ids, the current screen and the app ids.
 */
package analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/** The measurement calls that an app makes. */
public interface MeasurementApi {
    /**
     * Returns a raw List; the element type is left to implementations.
     */
    List getConditionalUserProperties(String origin, String name);

    void logEvent(String origin, String name, Bundle params);

    Map getUserProperties(String origin, String name, boolean includeInternal);

    void clearConditionalUserProperty(String origin, String name, Bundle params);

    int getMaxUserProperties(String name);

    void beginAdUnitExposure(String name);

    void endAdUnitExposure(String name);

    long generateEventId();

    String getCurrentScreenName();

    String getCurrentScreenClass();

    String getAppInstanceId();

    String getGmpAppId();

    void setConditionalUserProperty(Bundle params);
}
