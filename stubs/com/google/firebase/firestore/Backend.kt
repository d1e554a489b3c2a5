// Stands in for the document database server: holds documents and answers RPCs in-process.
package com.google.firebase.firestore

import wire.AggregationRequestMessage
import wire.AggregationResponseMessage
import wire.CountMessage
import wire.FieldOp
import wire.Message
import wire.SumMessage

object Backend {
    /** Documents by path ("rooms/a"), as field maps. */
    val docs = HashMap<String, Map<String, Any?>>()

    fun call(method: String, req: Message): Message {
        check(method.endsWith("/RunAggregationQuery")) { "UNIMPLEMENTED $method" }
        val q = (req as AggregationRequestMessage).aggregationQuery!!
        val coll = (req.parent!!.substringAfter("/documents") + "/" + q.query!!.collectionId).trim('/')
        val rows = docs.filterKeys { it.substringBeforeLast('/') == coll }.values
        return AggregationResponseMessage(q.aggregations.associate { a ->
            val nums = rows.mapNotNull { it[(a.op as? FieldOp)?.field?.fieldPath] as? Number }.map { it.toDouble() }
            // Sums always come back as doubles here, whereas the real server gives an integer when
            // every summed value is an integer.
            a.alias to when (a.op) {
                is CountMessage -> rows.size.toLong()
                is SumMessage -> nums.sum()
                else -> if (nums.isEmpty()) null else nums.average()
            }
        })
    }
}
