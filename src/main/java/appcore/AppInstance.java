/*
 * Marks an instance as deleted through a public flag. Once the flag is set, ensureActive throws
 * IllegalStateException naming the app.
 */
package appcore;

/** A named app instance; once deleted it must not be used. */
public class AppInstance {
    public final String name;
    public boolean deleted;

    public AppInstance(String name) {
        this.name = name;
    }

    public void ensureActive() {
        if (deleted) throw new IllegalStateException("App " + name + " was deleted");
    }
}
