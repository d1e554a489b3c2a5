/*
 * A checked exception that wraps the cause of a websocket failure.
 */
package websocket;

/** A websocket failed; the cause says how. */
public class WebSocketFailure extends Exception {
    public WebSocketFailure(Throwable cause) {
        super(cause);
    }
}
