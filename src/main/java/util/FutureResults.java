/*
 * Reads a finished future without blocking, through Guava's Futures.getDone; a failed future
 * throws ExecutionException and a cancelled one CancellationException.
 */
package util;

import com.google.common.util.concurrent.Futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureResults {
    private FutureResults() {
    }

    /** IllegalStateException if not done. */
    public static Object getCompleted(Future<?> future) throws ExecutionException {
        return Futures.getDone(future);
    }
}
