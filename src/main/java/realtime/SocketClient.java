/*
 * Bridges incoming websocket text to its target by running a type-23 DispatchTask at once, on the
 * caller's thread.
 */
package realtime;

import app.dispatch.DispatchTask;

/** Receives a websocket's text frames for its target and runs each as DispatchTask type 23. */
public class SocketClient {
    public final Object target;

    public SocketClient(Object target) {
        this.target = target;
    }

    public void onText(String text) {
        new DispatchTask(text, this, 23).run();
    }
}
