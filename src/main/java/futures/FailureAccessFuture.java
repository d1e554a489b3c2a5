package futures;

import java.util.concurrent.Future;

/** A future that exposes its failure. */
public interface FailureAccessFuture<V> extends Future<V> {
}
