/*
 * Adapts a zzdy instance to the MeasurementApi interface by delegating every call to it. Each
 * method hands its arguments straight to one zzdy method (zza, zzb, zzc, zzf, zzg, zzh or zzi) and
 * returns that result unchanged, keeping no state beyond the wrapped reference.
 */
package app.measurement;

import android.os.Bundle;

import analytics.MeasurementApi;

import com.google.android.gms.internal.measurement.zzdy;

import java.util.List;
import java.util.Map;

public final class AnalyticsBridge implements MeasurementApi {
	/**
	 * Assigned once by the constructor, and every method calls through it.
	 */
	public final zzdy measurementService;

	public AnalyticsBridge(zzdy measurementService) {
		this.measurementService = measurementService;
	}

	@Override
	public final List getConditionalUserProperties(String origin, String name) {
		// Several zzdy overloads share the name zza, so the argument count and types select the
		// target, and changing a parameter type here could select a different method.
		return measurementService.zza(origin, name);
	}

	@Override
	public final void logEvent(String origin, String name, Bundle params) {
		measurementService.zza(origin, name, params);
	}

	@Override
	public final Map getUserProperties(String origin, String name, boolean includeInternal) {
		return measurementService.zza(origin, name, includeInternal);
	}

	@Override
	public final void clearConditionalUserProperty(String origin, String name, Bundle params) {
		// Goes to zzb, unlike logEvent's three-argument call to zza.
		measurementService.zzb(origin, name, params);
	}

	@Override
	public final int getMaxUserProperties(String name) {
		return measurementService.zza(name);
	}

	@Override
	public final void beginAdUnitExposure(String name) {
		measurementService.zzb(name);
	}

	@Override
	public final void endAdUnitExposure(String name) {
		measurementService.zzc(name);
	}

	@Override
	public final long generateEventId() {
		return measurementService.zza();
	}

	@Override
	public final String getCurrentScreenName() {
		return measurementService.zzf();
	}

	@Override
	public final String getCurrentScreenClass() {
		return measurementService.zzg();
	}

	@Override
	public final String getAppInstanceId() {
		return measurementService.zzh();
	}

	@Override
	public final String getGmpAppId() {
		return measurementService.zzi();
	}

	@Override
	public final void setConditionalUserProperty(Bundle params) {
		measurementService.zza(params);
	}
}
