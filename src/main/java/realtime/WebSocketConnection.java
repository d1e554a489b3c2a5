/*
 * Owns a websocket and its main-looper timers. The constructor dials with a SocketClient that
 * points back here. send writes maps as JSON text, and resetKeepAlive reschedules the ping.
 * handleClosed closes the socket and tells the delegate, at most once.
 */
package realtime;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Map;
import java.util.function.Function;

/** A websocket to the server; DispatchTask types 23 and 24 handle what comes back. */
public class WebSocketConnection {
    public boolean closed;
    /**
     * handleFrameCount replaces both this reader and remainingFrames.
     */
    public frames.FrameTextReader frameReader;
    public long remainingFrames;
    public final logging.ComponentLogger logger;
    public final ConnectionDelegate delegate;
    websocket.WebSocket socket;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable ping = () -> socket.send("0");

    public WebSocketConnection(ConnectionDelegate delegate, Function<SocketClient, websocket.WebSocket> dial, logging.ComponentLogger logger) {
        this.delegate = delegate;
        this.logger = logger;
        // The SocketClient targets this object, so incoming text is dispatched together with this
        // connection.
        socket = dial.apply(new SocketClient(this));
    }

    public void send(Map message) {
        socket.send(new JSONObject(message).toString());
    }

    /** A keep-alive "0" goes out after 45 s without incoming traffic. */
    public void resetKeepAlive() {
        // Removing the ping first keeps a single one pending; each call pushes it 45 s further
        // away.
        handler.removeCallbacks(ping);
        handler.postDelayed(ping, 45000);
    }

    public void handleFrameCount(int count) {
        // A new count replaces any remaining one and starts a fresh reader, discarding text
        // gathered so far.
        remainingFrames = count;
        frameReader = new frames.FrameTextReader();
    }

    public void closeSocket() {
        // closed is set first, so a handleClosed reached while close runs returns without
        // repeating the teardown.
        closed = true;
        socket.close();
    }

    public void shutdown() {
        closed = true;
        handler.removeCallbacks(ping);
        // The delegate is told only after the ping is cancelled.
        delegate.onDisconnect();
    }

    /** The socket failed or ended: closes it and shuts down, once. */
    public static void handleClosed(WebSocketConnection c) {
        // After closeSocket alone, closed is already true, so this then skips shutdown and the
        // delegate is not told.
        if (!c.closed) {
            c.closeSocket();
            c.shutdown();
        }
    }
}
