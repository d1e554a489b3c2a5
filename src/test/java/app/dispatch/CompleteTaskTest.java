/*
 * Runs DispatchTask with a Callable and a TaskCompletionSource, then reads what reached the
 * source's task. A returned value becomes the task result. A thrown ProcessingException arrives as
 * the very same object. Any other exception arrives wrapped in a ProcessingException that has a
 * fixed message and keeps the thrown exception as its cause.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.tasks.TaskCompletionSource;

import errors.ProcessingException;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompleteTaskTest {
    /**
     * run() executes on the calling thread, and the task is read straight afterwards, so the
     * source must already be completed when run() returns.
     */
    private static Exception failureOf(Callable<Object> callable) {
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        new DispatchTask(callable, source, 99).run();
        return source.getTask().getException();
    }

    @Test
    public void resultReachesTheTask() {
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        new DispatchTask((Callable<Object>) () -> 6 * 7, source, -1).run();
        assertEquals(42, source.getTask().getResult());
    }

    @Test
    public void failuresArriveAsProcessingException() {
        IOException io = new IOException("disk");
        Exception wrapped = failureOf(() -> { throw io; });
        assertEquals("Internal error has occurred when executing ML Kit tasks", wrapped.getMessage());
        assertSame(io, wrapped.getCause());
        ProcessingException own = new ProcessingException("own", null);
        // An exception that already is a ProcessingException must not be wrapped a second time.
        assertSame(own, failureOf(() -> { throw own; }));
    }
}
