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
class DeferredTask(private val s: EventScheduler, private val r: EventRequest, private val e: ByteArray, job: Int) : Runnable {
    override fun run() {
        s.guard.events.add(r to e)
    }
}
