/*
 * Holds the realtime connection and the on-disconnect values per path, which DisconnectCallback
 * fills in after the server answers ok.
 */
package core;

import java.util.HashMap;

/** The client's database, reached through one realtime connection. */
public class Repository {
    public final realtime.SyncConnection connection;
    /** Per path, what the server confirmed it leaves there when this client disconnects. */
    public final HashMap<String, snapshot.SnapshotNode> onDisconnect = new HashMap<>();

    public Repository(realtime.SyncConnection connection) {
        this.connection = connection;
    }
}
