/*
 * A single-method interface that turns an event payload into bytes and can be given as a lambda.
 */
package encoders

import transport.EventPayload

fun interface EventEncoder {
    fun encode(payload: EventPayload): ByteArray
}
