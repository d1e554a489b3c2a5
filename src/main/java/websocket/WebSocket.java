/*
 * A minimal sending interface over an open websocket: send text, or close it.
 */
package websocket;

/** The sending end of an open websocket. */
public interface WebSocket {
    void send(String text);

    void close();
}
