/*
 * Carries request and response traffic over one WebSocketConnection. connect opens the connection
 * and flushes the queued disconnect requests. sendRequest numbers each request and remembers its
 * listener, and onMessage matches replies by that number. checkIdle arms a one-minute close on the
 * main looper whenever no reply is awaited, and onDisconnect cancels that close.
 */
package realtime;

import android.os.Handler;
import android.os.Looper;

import java.util.*;
import java.util.function.*;

/** Sends requests over its websocket; each answer goes to the listener waiting for it. */
public class SyncConnection implements ConnectionDelegate {
    public ConnectionState state = ConnectionState.Disconnected;
    public final ArrayList<QueuedDisconnect> pendingDisconnects = new ArrayList<>();
    /**
     * Listeners keyed by request number; an entry leaves the map when its reply arrives.
     */
    final HashMap<Long, Consumer<Map>> waiting = new HashMap<>();
    final logging.ComponentLogger logger;
    final Handler handler = new Handler(Looper.getMainLooper());
    WebSocketConnection socket;
    /**
     * The last number used, so the first request gets 1.
     */
    long lastRequest;
    /**
     * handleClosed ends in shutdown, which calls this object's onDisconnect and so marks it
     * Disconnected.
     */
    final Runnable closeIdle = () -> WebSocketConnection.handleClosed(socket);

    public SyncConnection(logging.ComponentLogger logger) {
        this.logger = logger;
    }

    /** Opens the websocket, then sends the disconnect requests that waited for it. */
    public void connect(Function<SocketClient, websocket.WebSocket> dial) {
        socket = new WebSocketConnection(this, dial, logger);
        state = ConnectionState.Connected;
        // Queued requests go out in the order they were queued, and each gets a fresh request
        // number.
        for (QueuedDisconnect q : pendingDisconnects) sendRequest(q.listener, q.data, q.action, q.path);
        pendingDisconnects.clear();
    }

    public void sendRequest(Consumer<Map> listener, Object data, String action, List path) {
        HashMap<String, Object> body = new HashMap<>();
        // The path list becomes one slash-joined string; for example, users and u1 give users/u1.
        body.put("p", String.join("/", path));
        // Null data is left out, so the body then holds only p.
        if (data != null) body.put("d", data);
        // Pre-increment, so the number stored here is the same one sent as r below.
        waiting.put(++lastRequest, listener);
        socket.send(Map.of("r", lastRequest, "a", action, "b", body));
    }

    /** With no answer outstanding, the connection closes after a minute unless used. */
    public void checkIdle() {
        // Any pending close is removed first, so at most one close is ever scheduled.
        handler.removeCallbacks(closeIdle);
        if (state == ConnectionState.Connected && waiting.isEmpty()) handler.postDelayed(closeIdle, 60000);
    }

    @Override
    public void onMessage(Map message) {
        // A reply whose r is unknown or already answered finds no listener and is dropped.
        Consumer<Map> listener = waiting.remove(((Number) message.get("r")).longValue());
        if (listener != null) listener.accept((Map) message.get("b"));
        // Checked after every reply, so the idle close is armed once the last outstanding request
        // is answered.
        checkIdle();
    }

    @Override
    public void onDisconnect() {
        state = ConnectionState.Disconnected;
        handler.removeCallbacks(closeIdle);
    }
}
