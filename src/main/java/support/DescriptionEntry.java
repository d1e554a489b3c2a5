/*
 * A singly linked entry: a name, a value set later, and the entry that follows.
 */
package support;

/** One entry of a DescriptionBuilder; a null name means an unnamed value. */
public class DescriptionEntry {
    public final String name;
    public Object value;
    public DescriptionEntry next;

    public DescriptionEntry(String name) {
        this.name = name;
    }
}
