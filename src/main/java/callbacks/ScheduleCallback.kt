/*
 * A single-method Kotlin interface, so a lambda can stand in for the callback.
 */
package callbacks

/** Gets null once the event is scheduled, else the failure. */
fun interface ScheduleCallback {
    fun complete(e: Exception?)
}
