/*
 * Releases camera sessions through Guava's Futures.submit on a direct executor, so release runs on
 * the calling thread before the future is returned.
 */
package app.bridge

import com.google.common.util.concurrent.Futures
import executors.CameraExecutors

/** A camera session; release closes it. */
class CameraItem(val release: Runnable)

class CameraController {
    val releasedSessions = HashSet<CameraItem>()

    /** Runs the item's release; the future fails if it throws. */
    fun releaseSession(i: CameraItem) = Futures.submit(i.release, CameraExecutors.direct())
}
