package analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzdo;

/**
 * Helpers for permission and manifest-component checks, app id comparisons and returning a long in
 * a Bundle. The static checks take a Context and need no component, while hasPermission and
 * sendLong use the owning runtime's context and log.
 */
public class MeasurementUtils extends Component {
    public MeasurementUtils(MeasurementRuntime runtime) {
        super(runtime);
    }

    public boolean matchesDebugApp(String appId, String debugApp) {
        // A null appId never matches, even when debugApp is null too.
        return appId != null && appId.equals(debugApp);
    }

    /** Needs the ad-services measurement API. */
    public boolean supportsTriggers() {
        // TIRAMISU is API level 33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also passes when this app itself holds the permission.
        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        return isEnabled(context, "com.google.android.gms.measurement.AppMeasurementReceiver", false);
    }

    static boolean isEnabled(Context context, String className, boolean service) {
        ComponentName name = new ComponentName(context, className);
        PackageManager pm = context.getPackageManager();
        try {
            ComponentInfo info = service ? pm.getServiceInfo(name, 0) : pm.getReceiverInfo(name, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // A class not declared in the manifest throws NameNotFoundException and counts as
            // disabled.
            return false;
        }
    }

    /** A stored id that differs. */
    public static boolean appIdsChanged(String gmp, String storedGmp, String admob, String storedAdmob) {
        // An empty or null stored id never counts as changed; e.g. stored "a" against new "b" is a
        // change, stored "" against "b" is not.
        return !TextUtils.isEmpty(storedGmp) && !storedGmp.equals(gmp) || !TextUtils.isEmpty(storedAdmob) && !storedAdmob.equals(admob);
    }

    public void sendLong(zzdo receiver, long value) {
        Bundle bundle = new Bundle();
        // The value goes under key "result"; a RemoteException is logged as a warning and not
        // rethrown.
        bundle.putLong("result", value);
        try {
            receiver.zza(bundle);
        } catch (RemoteException e) {
            getLog().warning.log("Error returning long value to wrapper", e);
        }
    }
}
