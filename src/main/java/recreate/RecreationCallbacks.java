/*
 * A lifecycle callback that tracks one activity in a public field set by its user. It clears the
 * field when that same instance is destroyed, and every other callback does nothing.
 */
package recreate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Records the activity being recreated while registered; forgets it once it is destroyed. */
public class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object activity;

    @Override
    public void onActivityDestroyed(Activity a) {
        // An identity comparison: only the exact recorded instance clears the field, not another
        // instance of the same activity class.
        if (a == activity) {
            activity = null;
        }
    }

    @Override public void onActivityCreated(Activity a, Bundle b) {}
    @Override public void onActivityStarted(Activity a) {}
    @Override public void onActivityResumed(Activity a) {}
    @Override public void onActivityPaused(Activity a) {}
    @Override public void onActivityStopped(Activity a) {}
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
}
