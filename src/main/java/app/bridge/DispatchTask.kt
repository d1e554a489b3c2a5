/*
 * Runs one of several unrelated jobs, chosen by kind, using four untyped slots that each branch
 * casts to the types it needs. The branches cover: releasing a camera session, forwarding capture
 * events, running a session processor into a result callback, predicting an app event from a
 * button, scheduling a transport event, writing session metadata, sending a Firestore aggregation
 * query, emitting an error to an event sink, and handing calls to the Flutter Firebase plugins. No
 * state is shared between instances beyond the objects passed in. A cast failure throws out of
 * run() before the branch does any work.
 */
package app.bridge

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult

import androidx.camera.core.impl.i0_2

import appinfo.AppInfo

import callbacks.ScheduleCallback

import camera.CameraSession

import capture.CaptureCallbackWrapper

import client.FailureForwarder
import client.QueryRunner
import client.QueryTarget
import client.SuccessForwarder

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

import completion.ResultCallback

import events.ErrorEmitter

import executors.CameraExecutors

import futures.CombinedFuture

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore

import java.util.Locale

import marshal.ProtoMarshaller

import metadata.UserDataUploader

import ml.MetadataModelRunner
import ml.ModelTask
import ml.PredictionEventSink

import org.json.JSONObject

import pipeline.CaptureSettings
import pipeline.DeferredTask
import pipeline.SessionHandler

import prediction.PredictionFeatures
import prediction.PredictionLogger
import prediction.PredictionStore

import rpc.RpcKind
import rpc.RpcMethod

import safety.CrashGuard

import scheduling.EventScheduler

import sdk.AppContextProvider

import transport.EventPayload
import transport.EventRequest

import wire.AggregationMessage
import wire.AggregationQueryMessage
import wire.AggregationRequestMessage
import wire.AggregationResponseMessage
import wire.AverageMessage
import wire.CountMessage
import wire.FieldRefMessage
import wire.FirestoreStubs
import wire.SumMessage

/**
 * Each instance carries one fixed job. What target, first, second and third mean depends entirely
 * on kind. A kind paired with arguments of the wrong types is only detected as a
 * ClassCastException when run() executes, not at construction.
 */
class DispatchTask(private val target: Any?, private val first: Any?, private val second: Any?, private val third: Any?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val controller = target as CameraController
                val session = first as CameraItem
                val surface = second as i0_2
                val listener = third as Runnable
                // The session leaves releasedSessions before releaseSession is asked for its
                // future, so it is already absent from that collection while its release is in
                // flight.
                controller.releasedSessions.remove(session)
                val releaseFuture = controller.releaseSession(session)
                surface.a()
                val terminationFuture = surface.d()
                // listener is added to the combination of the release future and the surface's
                // termination future.
                CombinedFuture(ArrayList(listOf(releaseFuture, terminationFuture)), false, CameraExecutors.direct()).addListener(listener, CameraExecutors.direct())
            }
            // Kinds 1 to 3 each pass one camera capture event unchanged to the wrapped callback,
            // so the callback runs on whatever thread executes this task.
            1 -> {
                val wrapper = target as CaptureCallbackWrapper
                val session = first as CameraCaptureSession
                val request = second as CaptureRequest
                val result = third as CaptureResult
                wrapper.callback.onCaptureProgressed(session, request, result)
            }
            2 -> {
                val wrapper = target as CaptureCallbackWrapper
                val session = first as CameraCaptureSession
                val request = second as CaptureRequest
                val result = third as TotalCaptureResult
                wrapper.callback.onCaptureCompleted(session, request, result)
            }
            3 -> {
                val wrapper = target as CaptureCallbackWrapper
                val session = first as CameraCaptureSession
                val request = second as CaptureRequest
                val failure = third as CaptureFailure
                wrapper.callback.onCaptureFailed(session, request, failure)
            }
            4 -> {
                val handler = target as SessionHandler
                val session = first as CameraSession
                val settings = second as CaptureSettings
                val callback = third as ResultCallback
                // Only a RuntimeException is routed to callback. Any other throwable escapes run()
                // and leaves callback unset.
                try {
                    handler.processor.process(session, settings)
                    // A successful run completes callback with null.
                    callback.set(null)
                } catch (e: RuntimeException) {
                    callback.setException(e)
                }
            }
            // Kind 5 scores a tapped button against the view tree with the app event prediction
            // model and records the outcome under pathID.
            5 -> {
                val viewTree = target as JSONObject
                val buttonText = first as String
                val predictionLogger = second as PredictionLogger
                val pathID = third as String
                // When CrashGuard reports PredictionLogger as disabled, nothing is computed or
                // saved.
                if (CrashGuard.isDisabled(PredictionLogger::class.java)) return
                try {
                    // The inner catch swallows every Exception silently, so CrashGuard.handle only
                    // receives throwables that are not Exceptions, such as Errors.
                    try {
                        val appName = AppInfo.appName(AppContextProvider.context()).lowercase(Locale.getDefault())
                        val denseFeatures = PredictionFeatures.denseFeatures(appName, viewTree)
                        val textFeatures = PredictionFeatures.textFeatures(buttonText, predictionLogger.screenName, appName)
                        // The text features are already computed, but a null dense feature set
                        // still ends the task before the model runs; nothing is saved in that
                        // case.
                        if (denseFeatures == null) return
                        val predictionResult = MetadataModelRunner.predict(ModelTask.MTML_APP_EVENT_PREDICTION, arrayOf(denseFeatures), arrayOf(textFeatures))
                        if (predictionResult == null) return
                        // Only the first label is read, matching the single-element input arrays
                        // passed to predict.
                        val prediction = predictionResult[0]
                        PredictionStore.save(pathID, prediction)
                        // The label is saved under pathID even when it is "other"; only the
                        // follow-up event processing is skipped for that label.
                        if (prediction == "other") return
                        PredictionEventSink.process(prediction, buttonText, denseFeatures)
                    } catch (e: Exception) {
                        return
                    }
                } catch (t: Throwable) {
                    CrashGuard.handle(PredictionLogger::class.java, t)
                }
            }
            6 -> {
                val scheduler = target as EventScheduler
                val request = first as EventRequest
                val callback = second as ScheduleCallback
                val payload = third as EventPayload
                val logger = EventScheduler.LOGGER
                try {
                    // A backend name with no registered encoder does not throw. It becomes an
                    // IllegalArgumentException that is logged and handed to callback, the same way
                    // a thrown failure is handled.
                    val encoder = scheduler.backendRegistry.get(request.backendName)
                    val error: Exception? = if (encoder == null) {
                        val message = String.format("Transport backend '%s' is not registered", request.backendName)
                        logger.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val encoded = encoder.encode(payload)
                        // The encoded payload is passed to the scheduler's guard inside a
                        // DeferredTask together with the same request. callback then receives null
                        // once runCritical returns.
                        scheduler.guard.runCritical(DeferredTask(scheduler, request, encoded, 1))
                        null
                    }
                    callback.complete(error)
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    callback.complete(e)
                }
            }
            7 -> {
                val uploader = target as UserDataUploader
                val sessionId = first as String
                val keys = second as Map<*, *>
                val rollouts = third as List<*>
                // The three writes are independent. Each is skipped when its data is absent: a
                // null user id reference, an empty key map, or an empty rollout list.
                if (uploader.userId.reference != null) {
                    uploader.metadataStore.writeUserId(sessionId, uploader.userId.reference)
                }
                if (!keys.isEmpty()) {
                    uploader.metadataStore.writeKeys(sessionId, keys, false)
                }
                if (!rollouts.isEmpty()) {
                    uploader.metadataStore.writeRollouts(sessionId, rollouts)
                }
            }
            8 -> {
                val runner = target as QueryRunner
                val query = first as QueryTarget
                @Suppress("UNCHECKED_CAST")
                val aggregateFields = second as List<com.google.firebase.firestore.d_2>
                // Whatever the aggregation task ends with, success or failure, is relayed into
                // taskCompletionSource by the two forwarders attached at the end of this branch.
                val taskCompletionSource = third as TaskCompletionSource<*>
                val remoteStore = runner.components.remoteStore
                val task: Task<*>
                // With the remote store disabled, no request is built and the task fails at once
                // with an UNAVAILABLE error.
                if (remoteStore.enabled) {
                    val datastore = remoteStore.datastore
                    val serializer = datastore.serializer
                    // The target is built once and cached on the query
                    val resolvedTarget = synchronized(query) {
                        // The null check and the assignment both happen inside the lock on query,
                        // so concurrent runs build the target at most once.
                        if (query.cachedTarget == null) {
                            query.cachedTarget = query.toTarget(query.sortOrder)
                        }
                        query.cachedTarget
                    }
                    // The encoded target supplies both the structured query set here and the
                    // parent used for the request further down.
                    val encodedTarget = serializer.encodeQueryTarget(resolvedTarget)
                    val aliasMap = HashMap<String, String>()
                    val queryBuilder = AggregationQueryMessage.newBuilder()
                    val structuredQuery = encodedTarget.query()
                    queryBuilder.copyOnWrite()
                    AggregationQueryMessage.setQuery(queryBuilder.instance, structuredQuery)
                    val aggregations = ArrayList<AggregationMessage>()
                    val seenAliases = HashSet<String>()
                    var i = 1
                    // Kept aggregations follow the order of aggregateFields, with duplicates
                    // removed.
                    for (field in aggregateFields) {
                        // Aggregations with an alias already seen are skipped
                        if (seenAliases.contains(field.c)) {
                            continue
                        }
                        val alias = field.c
                        seenAliases.add(alias)
                        // Only kept aggregations advance the counter. For aliases [x, y, x] the
                        // request carries aggregate_1 for x and aggregate_2 for y, the third entry
                        // is dropped, and aliasMap keeps aggregate_1 to x and aggregate_2 to y.
                        val aliasName = "aggregate_" + i++
                        aliasMap.put(aliasName, alias)
                        val aggregationBuilder = AggregationMessage.newBuilder()
                        val fieldBuilder = FieldRefMessage.newBuilder()
                        // A field reference is built for every aggregation, but only the sum and
                        // average branches attach it; the count branch never reads it.
                        val fieldPath = field.a()
                        fieldBuilder.copyOnWrite()
                        FieldRefMessage.setFieldPath(fieldBuilder.instance, fieldPath)
                        val fieldRef = fieldBuilder.build()
                        // The runtime type of field picks the message: one type gives a count,
                        // another a sum over fieldRef, a third an average over fieldRef, and any
                        // other type throws "Unsupported aggregation" out of run().
                        if (field is com.google.firebase.firestore.b_2) {
                            val count = CountMessage.defaultInstance()
                            aggregationBuilder.copyOnWrite()
                            AggregationMessage.setCount(aggregationBuilder.instance, count)
                        } else if (field is com.google.firebase.firestore.c_2) {
                            val sumBuilder = SumMessage.newBuilder()
                            sumBuilder.copyOnWrite()
                            SumMessage.setField(sumBuilder.instance, fieldRef)
                            val sum = sumBuilder.build()
                            aggregationBuilder.copyOnWrite()
                            AggregationMessage.setSum(aggregationBuilder.instance, sum)
                        } else {
                            if (field !is com.google.firebase.firestore.a_2) {
                                throw RuntimeException("Unsupported aggregation")
                            }
                            val averageBuilder = AverageMessage.newBuilder()
                            averageBuilder.copyOnWrite()
                            AverageMessage.setField(averageBuilder.instance, fieldRef)
                            val average = averageBuilder.build()
                            aggregationBuilder.copyOnWrite()
                            AggregationMessage.setAverage(aggregationBuilder.instance, average)
                        }
                        aggregationBuilder.copyOnWrite()
                        // The server only ever sees the generated aggregate_N name. The caller's
                        // alias travels in aliasMap, which is passed with datastore into the
                        // continuation built below.
                        AggregationMessage.setAlias(aggregationBuilder.instance, aliasName)
                        aggregations.add(aggregationBuilder.build())
                    }
                    queryBuilder.copyOnWrite()
                    AggregationQueryMessage.addAllAggregations(queryBuilder.instance, aggregations)
                    val aggregationQuery = queryBuilder.build()
                    val requestBuilder = AggregationRequestMessage.newBuilder()
                    val parent = encodedTarget.parent()
                    requestBuilder.copyOnWrite()
                    // The parent from the encoded target and the finished aggregation query are
                    // the only two fields set on the request.
                    AggregationRequestMessage.setParent(requestBuilder.instance, parent)
                    requestBuilder.copyOnWrite()
                    AggregationRequestMessage.setAggregationQuery(requestBuilder.instance, aggregationQuery)
                    val channel = datastore.channel
                    // The method descriptor is created lazily and shared
                    var method = FirestoreStubs.aggregationMethod
                    if (method == null) {
                        // The field is read again inside the lock on FirestoreStubs, so even if
                        // several threads found it null, only one descriptor is built and stored.
                        method = synchronized(FirestoreStubs::class.java) {
                            var cached = FirestoreStubs.aggregationMethod
                            if (cached == null) {
                                val builder = RpcMethod.builder()
                                // The call is declared server-streaming. Request and response are
                                // marshalled against the default instances of the aggregation
                                // request and response messages.
                                builder.type = RpcKind.SERVER_STREAMING
                                builder.fullMethodName = RpcMethod.fullName("google.firestore.v1.Firestore", "RunAggregationQuery")
                                builder.sampled = true
                                val requestDefault = AggregationRequestMessage.defaultInstance()
                                builder.requestMarshaller = ProtoMarshaller(requestDefault)
                                val responseDefault = AggregationResponseMessage.defaultInstance()
                                builder.responseMarshaller = ProtoMarshaller(responseDefault)
                                cached = builder.build()
                                FirestoreStubs.aggregationMethod = cached
                            }
                            cached
                        }
                    }
                    val extractAggregationResultsFunction = com.google.firebase.firestore.m0_2(19, datastore, aliasMap)
                    // The continuation that turns the response into results runs on the datastore
                    // queue's executor, not on the thread running this task.
                    task = channel.call(method, requestBuilder.build())
                        .continueWith(datastore.queue.executor, extractAggregationResultsFunction)
                } else {
                    task = Tasks.forException<Any>(com.google.firebase.firestore.q0_2("Failed to get result from server.", com.google.firebase.firestore.p0_2.UNAVAILABLE))
                }
                // Both listeners are attached whether the task came from the server call or was
                // created already failed, so taskCompletionSource is completed the same way in
                // either case.
                task.addOnSuccessListener(SuccessForwarder(0, taskCompletionSource)).addOnFailureListener(FailureForwarder(0, taskCompletionSource))
            }
            9 -> {
                val emitter = target as ErrorEmitter
                val code = first as String
                val message = second as String
                val eventSink = emitter.eventSink
                // With no sink attached, the error is dropped silently. third is passed through as
                // the details argument of the sink's error call.
                if (eventSink != null) {
                    eventSink.error(code, message, third)
                }
            }
            10 -> {
                // Kinds 10 and 11, and the fallback branch, only unpack the slots and pass them to
                // static methods of the Flutter Firebase plugins; the work itself happens in those
                // methods.
                FlutterFirebaseCorePlugin.h(target as FlutterFirebaseCorePlugin, first as GeneratedAndroidFirebaseCore.PigeonFirebaseOptions, second as String, third as TaskCompletionSource<*>)
            }
            11 -> {
                FlutterFirebaseFirestorePlugin.P(target as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp, first as String, second as GeneratedAndroidFirebaseFirestore.Result<*>, third as GeneratedAndroidFirebaseFirestore.PigeonGetOptions)
            }
            else -> {
                // Every kind not matched above, including negative values, lands here and casts
                // its slots as this branch expects.
                FlutterFirebaseFirestorePlugin.N(target as com.google.firebase.firestore.f_2, first as GeneratedAndroidFirebaseFirestore.AggregateSource, second as List<*>, third as GeneratedAndroidFirebaseFirestore.Result<*>)
            }
        }
    }
}
