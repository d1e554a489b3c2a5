package snapshot;

/** A value in the database tree. */
public class SnapshotNode {
}
