/*
 * Callbacks that a WebSocketConnection makes into its owner, such as SyncConnection.
 */
package realtime;

import java.util.Map;

/** The owner of a WebSocketConnection: gets each parsed message and the end of the connection. */
public interface ConnectionDelegate {
    void onMessage(Map message);

    void onDisconnect();
}
