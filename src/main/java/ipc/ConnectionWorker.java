/*
 * Drains a MessengerConnection's queue one request at a time.
 */
package ipc;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Job 0 (the only one): sends the queued requests through the connected messenger. */
public class ConnectionWorker implements Runnable {
    final MessengerConnection connection;

    public ConnectionWorker(MessengerConnection connection, int job) {
        this.connection = connection;
    }

    @Override
    public void run() {
        while (true) {
            PendingRequest r;
            Messenger m;
            synchronized (connection) {
                // Stops when the connection is not in state 2 or the queue is empty. Both are read
                // under the connection lock, and the messenger is taken before the lock is
                // released.
                if (connection.state != 2 || (r = connection.queue.poll()) == null) {
                    return;
                }
                m = connection.messenger.messenger;
            }
            // Sent outside the lock. arg1 carries the request id that onReply uses to find the
            // request, and replyTo routes the answer back.
            Message msg = Message.obtain(null, r.what, r.requestId, 0);
            msg.setData(r.data);
            msg.replyTo = connection.replyTo;
            try {
                m.send(msg);
            } catch (RemoteException e) {
                // A send failure fails every pending request and, with none left pending, moves
                // the connection to 3, so the next pass returns.
                connection.closeWithError(2, e.getMessage());
            }
        }
    }
}
