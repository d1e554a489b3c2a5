/*
 * Base for deferred worker jobs; subclasses put their action in fire().
 */
package analytics;

/** Work that is scheduled for later on the worker; scheduledAt is 0 while nothing is pending. */
public abstract class DelayedTask {
    public volatile long scheduledAt;

    public abstract void fire();
}
