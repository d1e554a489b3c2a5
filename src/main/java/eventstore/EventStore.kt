/*
 * Stores pairs of request and encoded bytes. runCritical runs a unit while holding this store's
 * monitor.
 */
package eventstore

import transport.EventRequest

/** Encoded events; units of work run under its lock. */
class EventStore {
    val events = ArrayList<Pair<EventRequest, ByteArray>>()

    fun runCritical(unit: Runnable) = synchronized(this) { unit.run() }
}
