/*
 * Checks DispatchTask kinds 0 to 7 on UI and IPC objects: opening an overflow popup, running a
 * Runnable, activity lifecycle and recreation steps, loader results and a Messenger-based
 * connection. Activities come from Robolectric controllers. idle() runs whatever is posted to the
 * main looper before the test asserts.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.view.View;
import ipc.*;
import java.util.*;
import java.util.concurrent.*;
import loader.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UiAndIpcTasksTest {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void run(Object owner, Object payload, int t) {
        new DispatchTask(owner, payload, t).run();
    }

    @Test
    public void overflowPopup() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(a);
        a.setContentView(anchor);
        var p = new OverflowMenuPresenter();
        p.menu = new menus.MenuModel();
        Object[] got = {null};
        p.menu.callback = m -> got[0] = m;
        p.menuView = anchor;
        var h = new OverflowPopupHelper(anchor, new View(a));
        p.postedOpenRunnable = () -> {};
        // With an anchor, the popup is shown, the menu callback receives the menu, the presenter
        // keeps the helper, and the posted open runnable is cleared.
        run(h, p, 0);
        assertSame(p.menu, got[0]);
        assertTrue(h.isShowing());
        assertSame(h, p.overflowPopup);
        assertNull(p.postedOpenRunnable);
        // no anchor: nothing shown, the request is still cleared
        p.overflowPopup = null;
        p.postedOpenRunnable = () -> {};
        run(h = new OverflowPopupHelper(null, anchor), p, 0);
        assertFalse(h.isShowing());
        assertNull(p.overflowPopup);
        assertNull(p.postedOpenRunnable);
    }

    @Test
    public void runnableAndRecreation() {
        boolean[] ran = {false};
        // Kind 1 only runs the owner Runnable, and its payload is null.
        run((Runnable) () -> ran[0] = true, null, 1);
        assertTrue(ran[0]);
        var c = Robolectric.buildActivity(Activity.class).setup();
        Activity a = c.get();
        var cb = new recreate.RecreationCallbacks();
        a.getApplication().registerActivityLifecycleCallbacks(cb);
        // Kind 2 hands the activity to the registered callbacks.
        run(cb, a, 2);
        assertSame(a, cb.activity);
        Object thread = RuntimeEnvironment.getActivityThread();
        // The activity's own mToken lets the activity thread stop it.
        run(thread, ReflectionHelpers.getField(a, "mToken"), 4);
        assertTrue(ReflectionHelpers.<Boolean>getField(a, "mStopped"));
        // unknown token: logged, recreation carries on
        run(thread, new Binder(), 4);
        assertFalse(ShadowLog.getLogsForTag("ActivityRecreator").isEmpty());
        // unregistered: the callbacks no longer see the activity destroyed
        run(a.getApplication(), cb, 3);
        c.destroy();
        assertSame(a, cb.activity);
    }

    @Test
    public void loaderResults() {
        var l = new AsyncLoader(() -> "loaded", Runnable::run);
        var res = new loaderstate.LoaderResult();
        l.listener = res;
        LoadTask t = l.currentTask = new LoadTask(l);
        run("done", t, 5);
        assertEquals("done", res.value);
        // cancelled task done: the waiting load starts and delivers
        LoadTask old = l.cancellingTask = new LoadTask(l), next = l.currentTask = new LoadTask(l);
        old.cancelled.set(true);
        run("stale", old, 5);
        idle();
        assertEquals("loaded", res.value);
        // abandoned: nothing delivered
        l.abandoned = true;
        LoadTask gone = l.currentTask = new LoadTask(l);
        run("late", gone, 5);
        assertEquals("loaded", res.value);
        // Every task ends FINISHED, whether its result was delivered, discarded or abandoned.
        for (LoadTask x : new LoadTask[] {t, old, next, gone}) assertSame(TaskStatus.FINISHED, x.status);
    }

    @Test
    public void messengerConnection() throws Exception {
        var ex = Executors.newSingleThreadScheduledExecutor();
        List<Integer> sent = new ArrayList<>();
        // The fake service records each message's arg1 on the main looper.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), m -> sent.add(m.arg1)));
        var cl = new MessengerIpcClient(ex);
        var c = new MessengerConnection(cl);
        PendingRequest r1 = new PendingRequest(1, 1, null), r2 = new PendingRequest(2, 2, null);
        c.send(r1);
        c.send(r2);
        // Requests sent before the binder arrives are queued. They go out in send order once the
        // executor and the looper have both run.
        run(c, service.getBinder(), 6);
        ex.submit(() -> {}).get();
        idle();
        assertEquals(List.of(1, 2), sent);
        // The reply's arg1 is 1, which is r1's id, so r1 completes.
        c.replyTo.send(Message.obtain(null, 0, 1, 0));
        idle();
        assertNotNull(r1.result.get());
        // r1 was answered: no effect; r2 times out, nothing left: disconnect
        run(c, r1, 7);
        assertEquals(2, c.state);
        run(c, r2, 7);
        // r2's future fails with s_2 as its cause.
        assertTrue(assertThrows(ExecutionException.class, r2.result::get).getCause() instanceof androidx.camera.core.impl.s_2);
        assertEquals(3, c.state);
        // null binder: what is pending fails
        c = new MessengerConnection(cl);
        c.send(r2 = new PendingRequest(3, 1, null));
        // Kind 6 with a null binder fails the queued request.
        run(c, null, 6);
        assertTrue(assertThrows(ExecutionException.class, r2.result::get).getCause().getMessage().contains("Null service connection"));
        ex.shutdownNow();
    }
}
