/*
 * Gives camera code Guava's direct executor, which adds no thread hop.
 */
package executors

import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executor

object CameraExecutors {
    /** Runs tasks inline on the calling thread. */
    fun direct(): Executor = MoreExecutors.directExecutor()
}
