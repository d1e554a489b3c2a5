// Stands in for the platform's ad-services API: keeps registered trigger URIs.
package adservices;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public class TriggerRegistrar {
    public final List<String> registered = new ArrayList<>();

    public ListenableFuture<Void> registerTriggerAsync(String uri) {
        // Here a call only records the URI, and the future is always already successful. The
        // platform registration runs asynchronously and can fail.
        registered.add(uri);
        return Futures.immediateVoidFuture();
    }
}
