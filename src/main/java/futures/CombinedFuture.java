/*
 * Gathers the results of several futures into one list future, in input order.
 */
package futures;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

/** Completes once all inputs are done; unless allMustSucceed, a failed input gives a null entry. */
public class CombinedFuture extends AbstractFuture<List<Object>> {
    public CombinedFuture(Collection<? extends ListenableFuture<?>> futures, boolean allMustSucceed, Executor executor) {
        // allAsList fails as soon as any input fails or is cancelled. successfulAsList waits for
        // every input and puts null for each failed or cancelled one.
        ListenableFuture<List<Object>> all = allMustSucceed ? Futures.allAsList(futures) : Futures.successfulAsList(futures);
        // Once the combined future is done, setFuture runs on executor and adopts its result,
        // failure or cancellation.
        all.addListener(() -> setFuture(all), executor);
    }
}
