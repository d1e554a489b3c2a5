/*
 * Three-state consent whose ordinals 0 to 2 are the digits in stored consent text; anything
 * unrecognized maps to UNINITIALIZED.
 */
package analytics;

public enum ConsentValue {
    UNINITIALIZED, GRANTED, DENIED;

    /** From a Boolean or "granted"/"denied". */
    static ConsentValue of(Object value) {
        return Boolean.TRUE.equals(value) || "granted".equals(value) ? GRANTED
                : Boolean.FALSE.equals(value) || "denied".equals(value) ? DENIED : UNINITIALIZED;
    }
}
