/*
 * Builds a one-line description from a linked list of entries that starts at a sentinel head.
 * Callers append by linking after tail.
 */
package describe;

import support.DescriptionEntry;

/** Builds "Name{a=1, b}" from a list of entries appended at tail. */
public class DescriptionBuilder {
    final String className;
    final DescriptionEntry head = new DescriptionEntry(null);
    public DescriptionEntry tail = head;

    public DescriptionBuilder(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(className).append('{');
        // Starts after the sentinel. An entry with a null name prints its value alone, and with no
        // entries the result is Name{}.
        for (DescriptionEntry e = head.next; e != null; e = e.next) {
            if (e != head.next) b.append(", ");
            if (e.name != null) b.append(e.name).append('=');
            b.append(e.value);
        }
        return b.append('}').toString();
    }
}
