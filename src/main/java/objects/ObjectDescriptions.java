/*
 * Starts a DescriptionBuilder named by the object's simple class name; a null object throws
 * NullPointerException.
 */
package objects;

import describe.DescriptionBuilder;

public class ObjectDescriptions {
    public static DescriptionBuilder builderFor(Object o) {
        return new DescriptionBuilder(o.getClass().getSimpleName());
    }
}
