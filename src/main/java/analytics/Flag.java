/*
 * A named setting holding one value for all apps; get() ignores the app id and returns that value.
 */
package analytics;

/** A measurement setting with a default value. */
public class Flag {
    public final String name;
    public volatile Object value;

    public Flag(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /** The value for an app id; null asks for the global value. */
    public Object get(String appId) {
        return value;
    }
}
