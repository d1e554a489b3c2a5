/*
 * Handles the server's answer to an on-disconnect request for a single target.
 */
package core;

import java.util.Map;
import java.util.function.Consumer;

/** Gets the answer to an on-disconnect request; "ok" records node for the path. */
public class DisconnectCallback implements Consumer<Map> {
    final Repository repository;
    final ListenTarget target;
    final snapshot.SnapshotNode node;

    public DisconnectCallback(Repository repository, ListenTarget target, snapshot.SnapshotNode node) {
        this.repository = repository;
        this.target = target;
        this.node = node;
    }

    @Override
    public void accept(Map answer) {
        // A match stores node and replaces any earlier entry for the same path. Any other answer,
        // including a missing s, leaves the map unchanged.
        if ("ok".equals(answer.get("s"))) repository.onDisconnect.put(target.path, node);
    }
}
