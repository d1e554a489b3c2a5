package support;

/** One entry of a DescriptionBuilder; a null name means an unnamed value. */
public class DescriptionEntry {
    public final androidx.datastore.preferences.protobuf.h_2 name;
    public Object value;
    public DescriptionEntry next;

    public DescriptionEntry(androidx.datastore.preferences.protobuf.h_2 name) {
        this.name = name;
    }
}
