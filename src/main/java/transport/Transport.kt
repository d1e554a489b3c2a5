/*
 * Plain holders: a request names its backend, and a payload carries its body text.
 */
package transport

class EventRequest(val backendName: String)

class EventPayload(val body: String)
