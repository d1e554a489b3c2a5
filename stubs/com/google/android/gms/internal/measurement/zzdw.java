// Stands in for the measurement SDK's init parameters: the origin and the consent bundle.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public class zzdw {
    public String zze;
    public Bundle zzg;
}
