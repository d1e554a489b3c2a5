/*
 * Sends requests to a service over Messenger and matches replies by id. send registers and queues
 * a request, arms its timeout and starts a ConnectionWorker when connected. Replies arrive on the
 * main looper and complete outside the lock. All state is guarded by this object's monitor.
 */
package ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;
import app.dispatch.DispatchTask;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

/**
 * A Messenger link to a service. state: 0 not connected, 2 connected (DispatchTask type 6), 3 closed.
 * Requests wait in queue until sent and in pendingRequests until answered, failed or timed out.
 */
public class MessengerConnection {
    public final MessengerIpcClient client;
    public int state;
    public holder.CallbackHolder messenger;
    public final ArrayDeque<PendingRequest> queue = new ArrayDeque<>();
    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();
    /**
     * Replies are handled on the main thread; onReply returns true, so the Handler treats each
     * message as consumed.
     */
    public final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));

    public MessengerConnection(MessengerIpcClient client) {
        this.client = client;
    }

    /** Queues the request, sends it if connected and times it out after 30 s (DispatchTask type 7). */
    public synchronized void send(PendingRequest r) {
        pendingRequests.put(r.requestId, r);
        queue.add(r);
        client.executor.schedule(new DispatchTask(this, r, 7), 30, TimeUnit.SECONDS);
        if (state == 2) {
            client.executor.execute(new ConnectionWorker(this, 0));
        }
    }

    /** A reply carries its request id in arg1. */
    boolean onReply(Message msg) {
        PendingRequest r;
        synchronized (this) {
            // An unknown or already-answered id gives null, so a late or duplicate reply completes
            // nothing.
            r = pendingRequests.get(msg.arg1);
            pendingRequests.remove(msg.arg1);
            // Runs under the lock after each reply, so answering the last pending request closes
            // the connection.
            disconnectIfIdle();
        }
        // Completed outside the lock, so the completion runs without holding this object's
        // monitor.
        if (r != null) {
            r.result.set(msg.getData());
        }
        return true;
    }

    public synchronized void closeWithError(int code, String message) {
        for (int i = 0; i < pendingRequests.size(); i++) {
            // Each pending request fails with an IOException whose message reads, for example,
            // Error 2: broken pipe.
            pendingRequests.valueAt(i).fail(new IOException("Error " + code + ": " + message));
        }
        pendingRequests.clear();
        queue.clear();
        disconnectIfIdle();
    }

    public synchronized void disconnectIfIdle() {
        // With nothing pending, the connection moves to 3 and drops its messenger; while any
        // request is still pending, it stays as it is.
        if (pendingRequests.size() == 0) {
            state = 3;
            messenger = null;
        }
    }
}
