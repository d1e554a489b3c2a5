/*
 * Declares the capture-session callback types and DeferredTask, which appends a request and its
 * encoded bytes to the scheduler's event store when it runs.
 */
package pipeline

import camera.CameraSession
import scheduling.EventScheduler
import transport.EventRequest

class CaptureSettings

fun interface SessionProcessor {
    fun process(session: CameraSession, settings: CaptureSettings)
}

class SessionHandler(val processor: SessionProcessor)

/** Work run under the event store's lock; job 1 (the only one) stores the encoded event. */
class DeferredTask(private val scheduler: EventScheduler, private val request: EventRequest, private val encoded: ByteArray, job: Int) : Runnable {
    override fun run() {
        // The job number is not kept, and each run appends another pair, so running twice stores
        // the event twice.
        scheduler.guard.events.add(request to encoded)
    }
}
