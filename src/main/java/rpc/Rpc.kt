/*
 * Describes an RPC method: a mutable Builder collects the kind, full name, sampling flag and
 * marshallers, and build copies them into an immutable RpcMethod.
 */
package rpc

import marshal.ProtoMarshaller

enum class RpcKind { SERVER_STREAMING }

class RpcMethod(val type: RpcKind?, val fullMethodName: String, val sampled: Boolean, val requestMarshaller: ProtoMarshaller?, val responseMarshaller: ProtoMarshaller?) {
    class Builder {
        var type: RpcKind? = null
        var fullMethodName = ""
        var sampled = false
        var requestMarshaller: ProtoMarshaller? = null
        var responseMarshaller: ProtoMarshaller? = null
        /**
         * build reads the current values, so one builder can make several methods; fields left
         * unset stay null, empty or false.
         */
        fun build() = RpcMethod(type, fullMethodName, sampled, requestMarshaller, responseMarshaller)
    }

    companion object {
        fun builder() = Builder()
        /**
         * Joins service and method with a slash; for example, Svc and Run give Svc/Run.
         */
        fun fullName(service: String, method: String) = "$service/$method"
    }
}
