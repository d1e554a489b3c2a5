/*
 * A checked exception that carries a message and an optional cause.
 */
package errors;

/** A task failed while it was processed; the cause, if any, is kept. */
public class ProcessingException extends Exception {
    public ProcessingException(String message, Exception cause) {
        super(message, cause);
    }
}
