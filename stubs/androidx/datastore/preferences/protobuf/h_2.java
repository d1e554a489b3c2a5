// Stands in for a protobuf library type that is only used as the (null) name of a description entry.
package androidx.datastore.preferences.protobuf;

public class h_2 {
}
