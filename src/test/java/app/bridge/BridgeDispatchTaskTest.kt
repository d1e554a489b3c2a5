/*
 * Robolectric tests that drive DispatchTask with each type code from 0 to 12 and check what each
 * branch does: camera session release, capture callbacks, session processing, view prediction,
 * event scheduling, user-data files, aggregations, error events, Firebase app setup and document
 * reads. Shared objects such as PredictionStore, PredictionEventSink, CrashGuard and Backend.docs
 * keep their contents across tests in one process.
 */
package app.bridge

import android.hardware.camera2.*
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.os.Looper.getMainLooper
import androidx.camera.core.impl.i0_2
import callbacks.*
import camera.*
import capture.*
import client.*
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.MoreExecutors.directExecutor
import com.google.firebase.firestore.*
import completion.*
import encoders.*
import events.*
import eventstore.*
import io.flutter.plugins.firebase.core.*
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.*
import java.io.File
import metadata.*
import ml.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import pipeline.*
import prediction.*
import safety.*
import scheduling.*
import sdk.*
import transport.*

@RunWith(RobolectricTestRunner::class)
class BridgeDispatchTaskTest {
    // Runs every task queued on the main looper, for results posted there.
    fun idle() = shadowOf(getMainLooper()).idle()

    // Creates an instance through Unsafe.allocateInstance without running any constructor, for
    // platform classes the test cannot construct.
    fun <T> alloc(c: Class<T>): T = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        .let { c.cast(it.javaClass.getMethod("allocateInstance", Class::class.java).invoke(it, c)) }

    // on goes to RemoteStore, and the direct executor runs queue work on the calling thread.
    fun runner(on: Boolean) = QueryRunner(Components(RemoteStore(on, Datastore(Serializer("db"), Channel(), AsyncQueue(directExecutor())))))

    @Test fun kind0() {
        var runs = 0
        val c = CameraController()
        // The item adds 10 and then throws, so its release fails after doing its work.
        val item = CameraItem { runs += 10; throw Exception() }
        c.releasedSessions.add(item)
        val s = i0_2(2)
        DispatchTask(c, item, s, Runnable { runs++ }, 0).run()
        // Released, and r waits for s although the release failed.
        assertEquals(10, runs)
        assertTrue(c.releasedSessions.isEmpty())
        s.a()
        // 11 is the item's 10 plus the runnable's 1.
        assertEquals(11, runs)
    }

    @Test fun kinds1to3() {
        val got = ArrayList<List<Any>>()
        val w = CaptureCallbackWrapper(object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureProgressed(s: CameraCaptureSession, r: CaptureRequest, p: CaptureResult) { got.add(listOf(s, r, p)) }
            override fun onCaptureCompleted(s: CameraCaptureSession, r: CaptureRequest, p: TotalCaptureResult) { got.add(listOf(s, r, p)) }
            override fun onCaptureFailed(s: CameraCaptureSession, r: CaptureRequest, p: CaptureFailure) { got.add(listOf(s, r, p)) }
        })
        val s = alloc(CameraCaptureSessionImpl::class.java)
        val r = alloc(CaptureRequest::class.java)
        // Types 1, 2 and 3 take a progressed, completed and failed result, in that order.
        val ev = listOf(CaptureResult::class.java, TotalCaptureResult::class.java, CaptureFailure::class.java).map { alloc(it) }
        ev.forEachIndexed { i, e ->
            DispatchTask(w, s, r, e, i + 1).run()
            // Identity checks: the wrapper passes the very same session, request and result
            // objects through.
            assertTrue(got[i][0] === s && got[i][1] === r && got[i][2] === e)
        }
    }

    @Test fun kind4() {
        val e = RuntimeException()
        val c = listOf(ResultCallback(), ResultCallback())
        // For i of 0 the processor returns normally; for i of 1 it throws e.
        for (i in 0..1) DispatchTask(SessionHandler { _, _ -> if (i == 1) throw e }, CameraSession(), CaptureSettings(), c[i], 4).run()
        assertNull(c[0].get())
        // The failure comes out of get wrapped, with e as its cause.
        assertSame(e, assertThrows(Exception::class.java) { c[1].get() }.cause)
    }

    @Test fun kind5() {
        // Supplies the lateinit context that AppContextProvider.context() returns.
        AppContextProvider.app = getApplication()
        // A root with one empty child, which gives the dense features [2, 2, 0].
        val view = JSONObject("""{"childviews":[{}]}""")
        val l = PredictionLogger("Home")
        DispatchTask(view, "Buy", l, "p1", 5).run()
        DispatchTask(view, "Hello", l, "p2", 5).run()
        // Each path keeps its own label: Buy yields purchase and Hello yields other.
        assertEquals(mapOf("p1" to "purchase", "p2" to "other"), PredictionStore.saved)
        // Only the purchase prediction reaches the event sink; other is saved but not sent.
        assertEquals(listOf("purchase" to "Buy"), PredictionEventSink.events)
        // Disabling PredictionLogger's class makes later type-5 tasks skip saving.
        CrashGuard.handle(PredictionLogger::class.java, Error())
        DispatchTask(view, "Buy", l, "p3", 5).run()
        // Still 2 entries, so p3 was not saved.
        assertEquals(2, PredictionStore.saved.size)
    }

    @Test fun kind6() {
        val store = EventStore()
        // Only backend b has an encoder, and it turns the body into its bytes.
        val s = EventScheduler(mapOf("b" to EventEncoder { it.body.toByteArray() }), store)
        val got = ArrayList<Exception?>()
        val req = EventRequest("b")
        // The second request names x, which has no encoder.
        for (r in listOf(req, EventRequest("x"))) DispatchTask(s, r, ScheduleCallback(got::add), EventPayload("hi"), 6).run()
        // Only the b request was stored, with the bytes of hi.
        assertEquals(listOf(req to "hi"), store.events.map { it.first to String(it.second) })
        // A success reaches the callback as null.
        assertNull(got[0])
        assertEquals("Transport backend 'x' is not registered", (got[1] as IllegalArgumentException).message)
    }

    @Test fun kind7() {
        val dir = getApplication().filesDir
        val u = UserDataUploader(MetadataStore(dir))
        // Sets the id with its mark left false.
        u.userId.set("u1", false)
        DispatchTask(u, "s1", mapOf("k" to "v"), listOf("r"), 7).run()
        // Each file under s1 holds the JSON text of one part.
        assertEquals(listOf("""{"userId":"u1"}""", """{"k":"v"}""", """["r"]"""), listOf("user", "keys", "rollouts").map { File(dir, "s1/$it").readText() })
        // With no user id and empty keys and rollouts, nothing is written, not even the session
        // folder.
        DispatchTask(UserDataUploader(MetadataStore(dir)), "s2", mapOf<Any, Any>(), listOf<Any>(), 7).run()
        assertFalse(File(dir, "s2").exists())
    }

    @Test fun kind8() {
        // Two documents under r, with n of 2 and 3.5; these stay in Backend.docs for later tests.
        Backend.docs += mapOf("r/a" to mapOf("n" to 2L), "r/b" to mapOf("n" to 3.5))
        val t = listOf(true, false).map { on ->
            TaskCompletionSource<Any?>().also { DispatchTask(runner(on), QueryTarget("r", "n"), listOf(b_2("x"), c_2("y", "n"), a_2("x", "n")), it, 8).run() }.task
        }
        // Drains the main looper before the task results are read.
        idle()
        // y is 5.5, which is 2 + 3.5 across both documents.
        assertEquals(mapOf("x" to 2L, "y" to 5.5), t[0].result)
        // With on set to false, the task fails with the code and message checked below.
        val e = t[1].exception as q0_2
        assertEquals(p0_2.UNAVAILABLE to "Failed to get result from server.", e.code to e.message)
    }

    @Test fun kind9() {
        val e = ErrorEmitter()
        // With no sink set, the event is dropped and nothing is thrown.
        DispatchTask(e, "c", "m", null, 9).run()
        var got: Any? = null
        e.eventSink = ErrorEmitter.Sink { c, m, d -> got = listOf(c, m, d) }
        // Once the sink is set, it receives the code, message and details unchanged.
        DispatchTask(e, "c", "m", 7, 9).run()
        assertEquals(listOf("c", "m", 7), got)
    }

    @Test fun kind10() {
        val o = GeneratedAndroidFirebaseCore.PigeonFirebaseOptions()
        val t = TaskCompletionSource<Any?>()
        DispatchTask(FlutterFirebaseCorePlugin(), o, "app1", t, 10).run()
        // The task completes with the app name paired with the very same options object.
        assertEquals("app1" to o, t.task.result)
    }

    @Test fun kind11AndElse() {
        // One document under c; c on its own is a collection path.
        Backend.docs["c/a"] = mapOf("n" to 2L)
        val got = ArrayList<Any?>()
        val r = object : Result<Any?> {
            override fun success(x: Any?) { got.add(x) }
            override fun error(x: Throwable) { got.add(x) }
        }
        // c/a reads the document; c is a collection path, and reading it fails.
        for (path in listOf("c/a", "c")) DispatchTask(FirestorePigeonFirebaseApp(), path, r, PigeonGetOptions(), 11).run()
        // Type 12 runs an aggregate from the SERVER source through a remote store that is on.
        DispatchTask(f_2(runner(true), QueryTarget("c", "n")), AggregateSource.SERVER, listOf(b_2("c")), r, 12).run()
        idle()
        assertEquals(mapOf("n" to 2L), got[0])
        // Reading the collection path reports an IllegalArgumentException through error.
        assertTrue(got[1] is IllegalArgumentException)
        // Alias c gives 1, with c/a as the only document under c.
        assertEquals(mapOf("c" to 1L), got[2])
    }
}
