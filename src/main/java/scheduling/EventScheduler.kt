/*
 * Pairs the encoders, keyed by backend name, with the event store that holds encoded events;
 * LOGGER is one shared logger.
 */
package scheduling

import encoders.EventEncoder
import eventstore.EventStore
import java.util.logging.Logger

/** Encoders by backend name; events are stored in guard. */
class EventScheduler(val backendRegistry: Map<String, EventEncoder>, val guard: EventStore) {
    companion object {
        val LOGGER: Logger = Logger.getLogger("EventScheduler")
    }
}
