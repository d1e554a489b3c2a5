// Stand-in for the measurement SDK's client: keeps what it is given in memory and answers from it.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class zzdy {
    public final List<Bundle> events = new ArrayList<>();
    public final List<Bundle> conditionalProperties = new ArrayList<>();
    public final Map<String, Object> userProperties = new HashMap<>();
    public final Map<String, Long> exposureStarts = new HashMap<>();
    public final Map<String, Long> exposureTotals = new HashMap<>();
    private final String appInstanceId;
    private final String gmpAppId;
    private String screenName;
    private String screenClass;
    private long lastEventId;

    public zzdy(String appInstanceId, String gmpAppId) {
        this.appInstanceId = appInstanceId;
        this.gmpAppId = gmpAppId;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    /** Conditional user properties of origin and name; null matches any. */
    public List<Bundle> zza(String origin, String name) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle property : conditionalProperties) {
            if (matches(origin, property.getString("origin")) && matches(name, property.getString("name"))) {
                found.add(new Bundle(property));
            }
        }
        return found;
    }

    /** Logs an event; a screen_view event also sets the current screen. */
    public void zza(String origin, String name, Bundle params) {
        Bundle event = new Bundle(params);
        event.putString("origin", origin);
        event.putString("name", name);
        events.add(event);
        if ("screen_view".equals(name)) {
            screenName = params.getString("screen_name");
            screenClass = params.getString("screen_class");
        }
    }

    /** User properties whose name starts with the given one; internal names start with "_". */
    public Map<String, Object> zza(String origin, String name, boolean includeInternal) {
        Map<String, Object> found = new HashMap<>();
        for (Map.Entry<String, Object> property : userProperties.entrySet()) {
            String key = property.getKey();
            if ((name == null || key.startsWith(name)) && (includeInternal || !key.startsWith("_"))) {
                found.put(key, property.getValue());
            }
        }
        return found;
    }

    /** Removes the conditional user property of origin and name, and its user property. */
    public void zzb(String origin, String name, Bundle params) {
        conditionalProperties.removeIf(property -> {
            boolean match = matches(origin, property.getString("origin")) && matches(name, property.getString("name"));
            if (match) {
                userProperties.remove(property.getString("name"));
            }
            return match;
        });
    }

    public int zza(String name) {
        return 25;
    }

    public void zzb(String adUnit) {
        exposureStarts.put(adUnit, SystemClock.elapsedRealtime());
    }

    /** Ends an exposure, adding its length in ms to the ad unit's total. */
    public void zzc(String adUnit) {
        Long start = exposureStarts.remove(adUnit);
        if (start != null) {
            exposureTotals.merge(adUnit, SystemClock.elapsedRealtime() - start, Long::sum);
        }
    }

    public synchronized long zza() {
        return ++lastEventId;
    }

    public String zzf() {
        return screenName;
    }

    public String zzg() {
        return screenClass;
    }

    public String zzh() {
        return appInstanceId;
    }

    public String zzi() {
        return gmpAppId;
    }

    /** Sets a conditional user property (origin, name, value); it is active at once. */
    public void zza(Bundle params) {
        zzb(params.getString("origin"), params.getString("name"), null);
        conditionalProperties.add(new Bundle(params));
        userProperties.put(params.getString("name"), params.get("value"));
    }
}
