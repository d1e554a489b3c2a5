/*
 * A phantom reference that stays reachable through its registry set. This keeps it from being
 * collected before its referent is enqueued on queue.
 */
package cleanup;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

/** Registers itself in registry; DispatchTask type 28 runs action once its referent is collected. */
public class CleanupReference extends PhantomReference<Object> {
    public final Set registry;
    public final Runnable action;

    public CleanupReference(Object referent, ReferenceQueue<Object> queue, Set registry, Runnable action) {
        super(referent, queue);
        this.registry = registry;
        this.action = action;
        // Registered during construction, so creating one is enough to keep it alive.
        registry.add(this);
    }
}
