/*
 * Message classes for aggregation requests, built with a copy-on-write Builder. newBuilder wraps a
 * fresh instance, the companion setters change a message in place, and build marks the instance as
 * handed out, so the next copyOnWrite clones it. The setters never call copyOnWrite themselves, so
 * code that changes a built instance must call it first. FirestoreStubs caches one RpcMethod.
 */
package wire

import rpc.RpcMethod

abstract class Message : Cloneable {
    /**
     * Object.clone makes a shallow copy of the fields, so nested messages stay shared between
     * copies; Cloneable is what lets the call succeed.
     */
    public override fun clone() = super.clone() as Message
}

/** Holds the message being built; once built, copyOnWrite() copies it before the next change. */
class Builder<T : Message>(var instance: T) {
    /**
     * True from build until copyOnWrite swaps in a copy.
     */
    private var built = false
    @Suppress("UNCHECKED_CAST")
    fun copyOnWrite() {
        // Example: build returns A, then copyOnWrite swaps in a clone B, so changes to B leave A
        // as it was built; without a build in between, no copy is made.
        if (built) { instance = instance.clone() as T; built = false }
    }
    fun build(): T {
        // No copy is made here: the result is the builder's own instance until the next
        // copyOnWrite.
        built = true
        return instance
    }
}

class StructuredQuery(val collectionId: String, val orderBy: String)

class AggregationQueryMessage : Message() {
    var query: StructuredQuery? = null
    /**
     * += makes a new list instead of changing the old one, so a clone that shares the previous
     * list is not affected.
     */
    var aggregations = listOf<AggregationMessage>()
    companion object {
        fun newBuilder() = Builder(AggregationQueryMessage())
        fun setQuery(m: AggregationQueryMessage, q: StructuredQuery) { m.query = q }
        fun addAllAggregations(m: AggregationQueryMessage, a: Iterable<AggregationMessage>) { m.aggregations += a }
    }
}

/** op is one of count, sum or average. */
class AggregationMessage : Message() {
    /**
     * Holds whichever of count, sum or average was set last; each setter replaces it.
     */
    var op: Message? = null
    var alias = ""
    companion object {
        fun newBuilder() = Builder(AggregationMessage())
        fun setCount(m: AggregationMessage, c: CountMessage) { m.op = c }
        fun setSum(m: AggregationMessage, s: SumMessage) { m.op = s }
        fun setAverage(m: AggregationMessage, a: AverageMessage) { m.op = a }
        fun setAlias(m: AggregationMessage, a: String) { m.alias = a }
    }
}

class FieldRefMessage : Message() {
    var fieldPath: String? = null
    companion object {
        fun newBuilder() = Builder(FieldRefMessage())
        fun setFieldPath(m: FieldRefMessage, p: String?) { m.fieldPath = p }
    }
}

class CountMessage : Message() {
    companion object {
        /**
         * Returns a new instance on every call, not a shared one.
         */
        fun defaultInstance() = CountMessage()
    }
}

open class FieldOp : Message() {
    /**
     * The field reference that sum and average both use.
     */
    var field: FieldRefMessage? = null
}

class SumMessage : FieldOp() {
    companion object {
        fun newBuilder() = Builder(SumMessage())
        fun setField(m: SumMessage, f: FieldRefMessage) { m.field = f }
    }
}

class AverageMessage : FieldOp() {
    companion object {
        fun newBuilder() = Builder(AverageMessage())
        fun setField(m: AverageMessage, f: FieldRefMessage) { m.field = f }
    }
}

class AggregationRequestMessage : Message() {
    var parent: String? = null
    var aggregationQuery: AggregationQueryMessage? = null
    companion object {
        fun newBuilder() = Builder(AggregationRequestMessage())
        fun setParent(m: AggregationRequestMessage, p: String) { m.parent = p }
        fun setAggregationQuery(m: AggregationRequestMessage, q: AggregationQueryMessage) { m.aggregationQuery = q }
        /**
         * A new, empty request on every call.
         */
        fun defaultInstance() = AggregationRequestMessage()
    }
}

/** Aggregate results by alias. */
class AggregationResponseMessage(val fields: Map<String, Any?> = mapOf()) : Message() {
    companion object {
        fun defaultInstance() = AggregationResponseMessage()
    }
}

object FirestoreStubs {
    /**
     * Volatile, so a method stored by one thread is seen by the others.
     */
    @Volatile var aggregationMethod: RpcMethod? = null
}
