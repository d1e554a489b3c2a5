/*
 * A plain mutable holder for a screen's id, name and class name.
 */
package analytics;

public class ScreenInfo {
    public long id;
    public String name;
    public String className;
}
