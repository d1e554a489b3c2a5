/*
 * Exposes the scheduled executor given at construction as a public final field, so callers run
 * connection work and schedule request timeouts on it directly.
 */
package ipc;

import java.util.concurrent.ScheduledExecutorService;

/** Runs the connection's work and its request timeouts. */
public class MessengerIpcClient {
    public final ScheduledExecutorService executor;

    public MessengerIpcClient(ScheduledExecutorService executor) {
        this.executor = executor;
    }
}
