/*
 * Makes AbstractFuture's protected set and setException public so that outside code can complete
 * the future. Each returns whether this particular call completed it.
 */
package completion

import com.google.common.util.concurrent.AbstractFuture

/** A future the task completes with null or an exception. */
class ResultCallback : AbstractFuture<Any?>() {
    public override fun set(value: Any?) = super.set(value)
    public override fun setException(throwable: Throwable) = super.setException(throwable)
}
