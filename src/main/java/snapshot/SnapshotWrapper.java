package snapshot;

/** Carries a node to a task. */
public class SnapshotWrapper {
    public final Object node;

    public SnapshotWrapper(SnapshotNode node) {
        this.node = node;
    }
}
