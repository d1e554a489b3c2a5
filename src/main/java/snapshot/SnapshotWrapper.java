/*
 * An immutable holder that passes one SnapshotNode, possibly null, to a task.
 */
package snapshot;

/** Carries a node to a task. */
public class SnapshotWrapper {
    public final SnapshotNode node;

    public SnapshotWrapper(SnapshotNode node) {
        this.node = node;
    }
}
