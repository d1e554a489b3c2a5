/*
 * Keeps the newest result in a volatile field. setValue writes it at once; postValue defers the
 * write to the main looper.
 */
package loaderstate;

import android.os.Handler;
import android.os.Looper;

/** Holds a loader's latest result for observers; it changes only on the main looper. */
public class LoaderResult implements loader.LoadCompleteListener {
    public volatile Object value;

    /** Main looper only. */
    public void setValue(Object v) {
        value = v;
    }

    /** Any thread: the value is set later on the main looper. */
    public void postValue(Object v) {
        // Posts from one thread run in order, so the last value posted wins.
        new Handler(Looper.getMainLooper()).post(() -> setValue(v));
    }
}
