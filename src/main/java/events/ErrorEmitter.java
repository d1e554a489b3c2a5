/*
 * Holds a settable sink that receives an error's code, message and details.
 */
package events;

/** Sends errors to the attached event sink; with none attached they are dropped. */
public class ErrorEmitter {
    public Sink eventSink;

    public interface Sink {
        void error(String code, String message, Object details);
    }
}
