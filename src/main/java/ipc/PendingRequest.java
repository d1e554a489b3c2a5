/*
 * Pairs a request id and message code with its data bundle and a future that completes once, with
 * the reply's bundle or with an exception.
 */
package ipc;

import android.os.Bundle;
import com.google.common.util.concurrent.SettableFuture;

/** A request to the service; result gets the reply's data or the failure. */
public class PendingRequest {
    public final int requestId;
    public final int what;
    public final Bundle data;
    public final SettableFuture<Bundle> result = SettableFuture.create();

    public PendingRequest(int requestId, int what, Bundle data) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
    }

    /**
     * SettableFuture accepts only the first completion, so after a reply or an earlier failure
     * this call changes nothing.
     */
    public void fail(Exception e) {
        result.setException(e);
    }
}
