/*
 * Static guards: checkNotNull returns its argument, so it can be used inline, and checkState
 * throws IllegalStateException with the given message.
 */
package preconditions;

/** Argument and state checks that throw on failure. */
public final class Checks {
    /**
     * Not instantiable; only the static methods are used.
     */
    private Checks() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
