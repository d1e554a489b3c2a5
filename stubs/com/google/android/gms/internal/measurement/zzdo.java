// Stands in for the measurement SDK's binder callback for a Bundle result.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzdo {
    void zza(Bundle result) throws RemoteException;
}
