/*
 * Looks up two overloads of ActivityThread.performStopActivity by reflection, once when the class
 * is loaded, and makes them accessible; each field is null if its lookup fails.
 */
package recreate;

import android.os.IBinder;
import java.lang.reflect.Method;

/** The hidden activity-thread methods that stop an activity; null where the platform lacks one. */
public class RecreationMethods {
    public static final Method performStopWithReason = find(IBinder.class, boolean.class, String.class);
    public static final Method performStop = find(IBinder.class, boolean.class);

    /**
     * Catching Throwable means any lookup failure, linkage errors included, yields null instead of
     * failing class initialisation.
     */
    static Method find(Class<?>... params) {
        try {
            Method m = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", params);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }
}
