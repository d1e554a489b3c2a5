/*
 * A check, bound to one context, of whether the app runs as an instant app; below API 26 the
 * answer is false without asking PackageManager.
 */
package wrappers;

import android.content.Context;
import android.os.Build;

public class PackageChecks {
    final Context context;

    PackageChecks(Context context) {
        this.context = context;
    }

    public static PackageChecks forContext(Context context) {
        return new PackageChecks(context);
    }

    public boolean isInstantApp() {
        // The SDK check comes first because PackageManager.isInstantApp exists only from Android
        // O.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }
}
