/*
 * Exercises DispatchTask kinds that drive realtime code against the in-memory RealtimeServer
 * through the shared SyncConnection. The kinds cover on-disconnect cancels, frame text split over
 * several messages, socket failures, scheduled retries, raising events, upload reports and a
 * reference-queue cleaner. Callbacks that reach the repository or a retry are run by idling the
 * main looper before the test asserts.
 */
package app.dispatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import appcore.AppInstance;
import cleanup.CleanupReference;
import com.google.firebase.storage.b0_2;
import core.*;
import events.RaisableEvent;
import frames.RetryHelper;
import holder.CallbackHolder;
import java.io.*;
import java.lang.ref.ReferenceQueue;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import logging.ComponentLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import realtime.*;
import realtimeserver.RealtimeServer;
import reporting.UploadReporter;
import snapshot.*;
import websocket.WebSocketFailure;

@RunWith(RobolectricTestRunner.class)
public class RealtimeTasksTest {
    final RealtimeServer server = new RealtimeServer();
    final SyncConnection conn = new SyncConnection(new ComponentLogger("T", true));

    static void run(Object owner, Object payload, int type) {
        new DispatchTask(owner, payload, type).run();
    }

    @Test
    public void cancelOnDisconnectQueuedUntilConnectedThenAnswered() {
        Repository repo = new Repository(conn);
        SnapshotNode node = new SnapshotNode();
        server.onDisconnect.putAll(Map.of("a/b/c", 1, "a/bc", 2));
        CallbackHolder holder = new CallbackHolder(new ListenTarget("/a/b"), repo);
        run(new SnapshotWrapper(node), holder, 22);
        // Before connect, the cancel is only queued, as one entry in pendingDisconnects.
        assertEquals(1, conn.pendingDisconnects.size());
        conn.connect(server::accept);
        // Once connected, the server drops the entries under a/b (here a/b/c) and keeps a/bc,
        // which only shares the text prefix.
        assertEquals(Set.of("a/bc"), server.onDisconnect.keySet());
        shadowOf(getMainLooper()).idle();
        // The node reaches the repository under /a/b only after the looper runs.
        assertSame(node, repo.onDisconnect.get("/a/b"));

        repo.onDisconnect.clear();
        // On a live connection the cancel goes out at once, and it also clears the entry at a/b
        // itself.
        server.onDisconnect.put("a/b", 3);
        run(new SnapshotWrapper(node), holder, 22);
        assertEquals(Set.of("a/bc"), server.onDisconnect.keySet());
        shadowOf(getMainLooper()).idle();
        assertSame(node, repo.onDisconnect.get("/a/b"));
    }

    @Test
    public void framesJoinedAndParsedBadFrameCloses() {
        conn.connect(server::accept);
        SocketClient client = server.client;
        List<Map> got = new ArrayList<>();
        // The two requests are answered in order by r 1 and r 2.
        conn.sendRequest(got::add, null, "oc", List.of());
        conn.sendRequest(got::add, null, "oc", List.of());
        // The message after the frame 2 arrives in two parts. The first part alone delivers
        // nothing, and the second completes the message, so request 1 gets {s: x}.
        run("2", client, 23);
        run("{\"r\":1,", client, 23);
        assertTrue(got.isEmpty());
        run("\"b\":{\"s\":\"x\"}}", client, 23);
        assertEquals(List.of(Map.of("s", "x")), got);
        run("{\"r\":2,\"b\":{}}", client, 23);
        assertEquals(2, got.size());

        // An incomplete JSON frame closes the socket and disconnects the connection.
        run("{\"r\":", client, 23);
        assertFalse(server.open);
        assertEquals(ConnectionState.Disconnected, conn.state);
        run("1", client, 23); // ignored, else the frozen reader throws
        shadowOf(getMainLooper()).idle();
        // Nothing more reaches the callbacks after the close.
        assertEquals(2, got.size());
    }

    @Test
    public void socketFailureCloses() {
        // Both EOF and other IO failures close the socket and disconnect. The EOF is logged as a
        // plain message, and the other is logged with the WebSocketFailure as its throwable.
        for (Exception cause : new Exception[] {new EOFException(), new IOException("reset")}) {
            conn.connect(server::accept);
            run(new WebSocketFailure(cause), server.client, 24);
            assertFalse(server.open);
            assertEquals(ConnectionState.Disconnected, conn.state);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals("WebSocket reached EOF.", logs.get(0).msg);
        assertTrue(logs.get(1).throwable instanceof WebSocketFailure);
    }

    @Test
    public void retryRuns() {
        RetryHelper helper = new RetryHelper();
        AtomicInteger runs = new AtomicInteger();
        helper.retry(runs::incrementAndGet, 500);
        assertNotNull(helper.scheduledTask);
        // Once the 500 ms have passed, the runnable has run exactly once and scheduledTask is back
        // to null.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(helper.scheduledTask);
        assertEquals(1, runs.get());
    }

    @Test
    public void eventsFireInOrderLoggedFirst() {
        List<Integer> logs = new ArrayList<>();
        ArrayList<RaisableEvent> events = new ArrayList<>();
        // Each event records how many T log entries exist at the moment it fires. The values 1, 2,
        // 3 therefore show that one entry is written before each event, in list order.
        for (int i = 0; i < 3; i++) events.add(() -> logs.add(ShadowLog.getLogsForTag("T").size()));
        run(events, new SocketClient(new ComponentLogger("T", true)), 26);
        assertEquals(List.of(1, 2, 3), logs);
    }

    @Test
    public void uploadReportUnlessAppDeleted() {
        List<Map<String, String>> sent = new ArrayList<>();
        UploadReporter reporter = new UploadReporter(sent::add);
        AppInstance app = new AppInstance("app1");
        b0_2 task = new b0_2(app, 4, new IOException("gone"));
        // While the app is not deleted, one report is sent, with state failed and the exception's
        // toString as detail.
        run(reporter, task, 27);
        assertEquals(List.of(Map.of("app", "app1", "state", "failed", "detail", "java.io.IOException: gone")), sent);
        app.deleted = true;
        // Once the app is deleted, the same task throws and sends nothing more.
        assertThrows(IllegalStateException.class, () -> run(reporter, task, 27));
        assertEquals(1, sent.size());
    }

    @Test
    public void cleanerRunsEachActionOnce() throws Exception {
        ReferenceQueue<Object> queue = new ReferenceQueue<>();
        Set<Object> registry = ConcurrentHashMap.newKeySet();
        AtomicInteger runs = new AtomicInteger();
        // The referents are not kept anywhere, so garbage collection can enqueue both references.
        for (int i = 0; i < 2; i++) new CleanupReference(new Object(), queue, registry, runs::incrementAndGet);
        Thread cleaner = new Thread(new DispatchTask(queue, registry, 28));
        cleaner.start();
        // The loop forces garbage collection up to 200 times, 50 ms apart, until the cleaner
        // thread ends. It must end on its own after running each action once.
        for (int i = 0; i < 200 && cleaner.isAlive(); i++) {
            System.gc();
            cleaner.join(50);
        }
        assertFalse(cleaner.isAlive());
        assertEquals(2, runs.get());
    }

    @Test
    public void toStringDescribesHolder() {
        CallbackHolder holder = new CallbackHolder("h", "i");
        // toString wraps the holder's own toString.
        assertEquals("DispatchTask{" + holder + "}", new DispatchTask(null, holder, 21).toString());
    }
}
