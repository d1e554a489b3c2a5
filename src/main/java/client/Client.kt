/*
 * Models the path an aggregation query takes to the server. QueryRunner reaches a Datastore
 * through Components and RemoteStore. Serializer turns a Target into a parent name plus a
 * StructuredQuery, and Channel makes the call as a Task. The forwarders copy a Task's outcome onto
 * a TaskCompletionSource.
 */
package client

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.Backend
import java.util.concurrent.Executor
import rpc.RpcMethod
import wire.AggregationRequestMessage
import wire.AggregationResponseMessage
import wire.StructuredQuery

class QueryRunner(val components: Components)
class Components(val remoteStore: RemoteStore)
class RemoteStore(val enabled: Boolean, val datastore: Datastore)
class Datastore(val serializer: Serializer, val channel: Channel, val queue: AsyncQueue)
class AsyncQueue(val executor: Executor)

class Target(val path: String, val orderBy: String)

/** A query on the collection at path. */
class QueryTarget(private val path: String, val sortOrder: String) {
    /**
     * Null until a caller stores one; toTarget always builds a new Target with the order it is
     * given.
     */
    var cachedTarget: Target? = null
    fun toTarget(order: String) = Target(path, order)
}

class EncodedTarget(private val parent: String, private val query: StructuredQuery) {
    fun parent() = parent
    fun query() = query
}

/** Encodes targets for the database root ("projects/p/databases/d"). */
class Serializer(private val root: String) {
    /**
     * The parent is root plus /documents plus the path up to its last slash, with trailing slashes
     * trimmed. For example, path rooms/r1/messages gives parent root/documents/rooms/r1 and
     * collection messages, while messages alone gives root/documents. A null target throws.
     */
    fun encodeQueryTarget(t: Target?) =
        EncodedTarget("$root/documents/${t!!.path.substringBeforeLast('/', "")}".trimEnd('/'), StructuredQuery(t.path.substringAfterLast('/'), t.orderBy))
}

/** Sends RPCs to the server. */
class Channel {
    /**
     * Any exception from the backend call, including a failed cast to the response type, becomes a
     * failed Task instead of being thrown.
     */
    fun call(m: RpcMethod, req: AggregationRequestMessage): Task<AggregationResponseMessage> = try {
        Tasks.forResult(Backend.call(m.fullMethodName, req) as AggregationResponseMessage)
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

/** Job 0 (the only one): passes the result on to tcs. */
class SuccessForwarder(job: Int, private val tcs: TaskCompletionSource<*>) : OnSuccessListener<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(r: Any?) = (tcs as TaskCompletionSource<Any?>).setResult(r)
}

class FailureForwarder(job: Int, private val tcs: TaskCompletionSource<*>) : OnFailureListener {
    override fun onFailure(e: Exception) = tcs.setException(e)
}
