// Stands in for the device's measurement service: keeps what it is sent.
package com.google.android.gms.measurement.internal;

import analytics.AppInfo;
import analytics.MeasurementService;
import analytics.TriggerUri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Records calls in public fields; send keeps only each kind's latest value and ignores app, and
 * the instance id is random per object.
 */
public class LocalMeasurementService implements MeasurementService {
    public int version = 1;
    public List<Object> currentScreen;
    public final Map<Integer, Object> received = new HashMap<>();
    public final List<TriggerUri> triggerUris = new ArrayList<>();
    final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    @Override
    public void setCurrentScreen(long id, String name, String className, String packageName) {
        currentScreen = Arrays.asList(id, name, className, packageName);
    }

    @Override
    public void send(int kind, AppInfo app, Object value) {
        received.put(kind, value);
    }

    @Override
    public String getAppInstanceId() {
        return appInstanceId;
    }

    @Override
    public List<TriggerUri> getTriggerUris() {
        return triggerUris;
    }

    @Override
    public int version() {
        return version;
    }
}
