// Stands in for the measurement SDK's compiled-in feature gate for trigger registration.
package com.google.android.gms.internal.measurement;

public final class zzpn {
    public static boolean zza() {
        return true;
    }
}
