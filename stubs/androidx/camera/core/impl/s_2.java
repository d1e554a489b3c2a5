// Stands in for the library's exception for a request that timed out.
package androidx.camera.core.impl;

public class s_2 extends Exception {
    public s_2(String message, Throwable cause) {
        super(message, cause);
    }
}
