/*
 * Keeps a request's action, path, data and reply listener, so that SyncConnection.connect can send
 * it later through sendRequest, in queue order.
 */
package realtime;

import java.util.*;
import java.util.function.Consumer;

/** An on-disconnect request kept until the connection is up. */
public class QueuedDisconnect {
    final String action;
    final List path;
    final Object data;
    final Consumer<Map> listener;

    public QueuedDisconnect(String action, List path, Object data, Consumer<Map> listener) {
        this.action = action;
        this.path = path;
        this.data = data;
        this.listener = listener;
    }
}
