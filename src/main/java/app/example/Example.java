/*
 * Runs everything in a fixed order: bridge calls on one instance, then three dispatch tasks run
 * inline on the calling thread, each printing what it produced.
 */
package app.example;

import android.os.Bundle;

import app.dispatch.DispatchTask;
import app.measurement.AnalyticsBridge;

import com.google.android.gms.internal.measurement.zzdy;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What a caller of this library does: builds a few tasks, runs them and prints what comes back. */
public final class Example {
    public static void main(String[] args) {
        AnalyticsBridge bridge = new AnalyticsBridge(new zzdy("instance-1", "1:123:android:abc"));
        Bundle property = new Bundle();
        property.putString("origin", "app");
        property.putString("name", "tier");
        property.putString("value", "gold");
        // The bundle's origin, name and value keys together describe one conditional user
        // property.
        bridge.setConditionalUserProperty(property);
        System.out.println("user properties: " + bridge.getUserProperties("app", null, false));
        // The expression is evaluated left to right, so the first printed id comes from the
        // earlier call.
        System.out.println("event ids: " + bridge.generateEventId() + ", " + bridge.generateEventId());

        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        // Integer.toBinaryString(42) yields "101010". getResult on the next line needs the task to
        // be complete by the time run returns.
        new DispatchTask((Callable<Object>) () -> Integer.toBinaryString(42), source, -1).run();
        System.out.println("callable result: " + source.getTask().getResult());

        List<String> fired = new ArrayList<>();
        ArrayList<events.RaisableEvent> raised = new ArrayList<>();
        raised.add(() -> fired.add("first"));
        raised.add(() -> fired.add("second"));
        // fired collects the names added by each event's fire, so the print shows which events ran
        // and in what order.
        new DispatchTask(raised, new realtime.SocketClient(new logging.ComponentLogger("example", false)), 26).run();
        System.out.println("events fired: " + fired);

        events.ErrorEmitter emitter = new events.ErrorEmitter();
        emitter.eventSink = (code, message, details) -> System.out.println("error event: " + code + " " + message + " " + details);
        // The sink is attached before this task runs, which is what lets the error reach the
        // println.
        new app.bridge.DispatchTask(emitter, "E42", "quota exceeded", 7, 9).run();
    }
}
