/*
 * Runs DispatchTask kinds against an UploadEngine built on the Robolectric application: start-up,
 * a delayed task, conditional properties stored in its SQLite database, queued tasks and cleanup
 * at start. started() runs kind 20 on the worker executor and waits for it, so the steps that
 * follow see the tables and the started flag. onWorker blocks until its job has finished, which
 * also runs anything queued on the worker before it.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import analytics.ConditionalProperty;
import analytics.ConfigSource;
import analytics.DelayedTask;
import analytics.Flags;
import analytics.ServiceCallHandler;
import analytics.UploadEngine;
import analytics.WorkerComponent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTasksTest {
    private static UploadEngine engine() {
        return new UploadEngine(RuntimeEnvironment.getApplication(), new ConfigSource());
    }

    private static void onWorker(UploadEngine e, Runnable r) throws Exception {
        e.worker.executor.submit(r).get();
    }

    private static UploadEngine started() throws Exception {
        UploadEngine e = engine();
        onWorker(e, new DispatchTask(null, e, 20));
        return e;
    }

    private static String query(SQLiteDatabase db, String sql) {
        return DatabaseUtils.stringForQuery(db, sql, null);
    }

    @Test
    public void delayedTaskFiresOnceOnTheWorker() throws Exception {
        UploadEngine e = engine();
        List<Boolean> fired = new ArrayList<>();
        DelayedTask delayed = new DelayedTask() {
            @Override
            public void fire() {
                fired.add(e.worker.isWorkerThread());
            }
        };
        // scheduledAt 1 marks the task as scheduled. Running the task twice must fire it only
        // once, on the worker thread, and must reset scheduledAt to 0.
        delayed.scheduledAt = 1;
        DispatchTask task = new DispatchTask(new WorkerComponent(e), delayed, 8);
        task.run();
        task.run();
        // Draining the worker ensures a posted fire has happened before the test asserts.
        onWorker(e, () -> { });
        assertEquals(List.of(true), fired);
        assertEquals(0, delayed.scheduledAt);
    }

    @Test
    public void conditionalPropertyIsSetAndClearedForKnownAppsOnly() throws Exception {
        UploadEngine e = started();
        SQLiteDatabase db = e.database.getWritableDatabase();
        // Only app has a row in apps, so the property for other is never stored.
        db.execSQL("insert into apps (app_id, gmp_app_id) values (?, ?)", new Object[]{"app", "1:1"});
        ServiceCallHandler handler = new ServiceCallHandler(e);
        new DispatchTask(new ConditionalProperty("app", "level", "5"), handler, 10).run();
        new DispatchTask(new ConditionalProperty("other", "level", "5"), handler, 10).run();
        String all = "select group_concat(app_id || name || value) from conditional_properties";
        assertEquals("applevel5", query(db, all));
        // A null value removes the property, and group_concat over no rows gives null.
        new DispatchTask(new ConditionalProperty("app", "level", null), handler, 10).run();
        assertEquals(null, query(db, all));
    }

    @Test
    public void queuedTaskRunsWithThePendingOnes() throws Exception {
        UploadEngine e = started();
        List<String> ran = new ArrayList<>();
        // a is pending before b and c are queued. The result a, b, c means each queued task runs
        // after those already pending.
        e.pendingTasks = new ArrayList<>();
        e.pendingTasks.add(() -> ran.add("a"));
        onWorker(e, new DispatchTask(e, () -> ran.add("b")));
        onWorker(e, new DispatchTask(e, () -> ran.add("c")));
        assertEquals(List.of("a", "b", "c"), ran);
    }

    @Test
    public void startKeepsFirstRunTimeAndDropsStaleTriggers() throws Exception {
        UploadEngine e = started();
        assertTrue(e.started);
        assertTrue(e.uploadState.firstRunTime.get() > 0);
        // 42 is set by hand so that the second start can be seen to keep an existing first-run
        // time.
        e.uploadState.firstRunTime.set(42);
        long now = System.currentTimeMillis();
        long age = (Long) Flags.STALE_TRIGGER_URI_AGE.get(null);
        // Rows are inserted at two stale ages in the past, at now, and at two ages ahead.
        for (long ts : new long[]{now - 2 * age, now, now + 2 * age}) {
            e.database.getWritableDatabase().execSQL(
                    "insert into trigger_uris (trigger_uri, timestamp_millis) values (?, ?)", new Object[]{"u" + ts, ts});
        }
        // again is a new engine on the same application and sees e's rows. Only u plus now
        // survives, so both the old and the far-future rows are dropped.
        UploadEngine again = started();
        assertEquals(42, again.uploadState.firstRunTime.get());
        assertEquals("u" + now, query(again.database.getWritableDatabase(), "select group_concat(trigger_uri) from trigger_uris"));
    }
}
