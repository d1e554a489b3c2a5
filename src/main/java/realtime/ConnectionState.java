/*
 * Whether SyncConnection has an open websocket; it starts as Disconnected.
 */
package realtime;

public enum ConnectionState {
    Disconnected, Connected
}
