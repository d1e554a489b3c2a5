// Stands in for a camera surface whose termination future completes when its last user lets go.
package androidx.camera.core.impl;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public class i0_2 {
    private int uses;
    private final SettableFuture<Void> done = SettableFuture.create();

    public i0_2(int uses) {
        this.uses = uses;
    }

    /** Drops one use; the last one completes d(). */
    public synchronized void a() {
        if (--uses == 0) done.set(null);
    }

    public ListenableFuture<Void> d() {
        return done;
    }
}
