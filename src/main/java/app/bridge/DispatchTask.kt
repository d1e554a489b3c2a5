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

import encoders.EventEncoder

import events.ErrorEmitter

import eventstore.EventStore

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
 * Runs one of several jobs, picked by kind. Kind also fixes the types expected in target, first,
 * second and third, so a mismatched pair fails with a ClassCastException when run() executes. Any
 * kind outside 0 to 11 takes the final branch.
 */
class DispatchTask(private val target: Any?, private val first: Any?, private val second: Any?, private val third: Any?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val b = target as CameraController
                val i0 = first as CameraItem
                val p = second as i0_2
                val r = third as Runnable
                // The session leaves releasedSessions before its release starts.
                b.releasedSessions.remove(i0)
                val keys = b.releaseSession(i0)
                p.a()
                val task = p.d()
                // r is added as a listener to the combination of the release future and the future
                // from p.d().
                CombinedFuture(ArrayList(listOf(keys, task)), false, CameraExecutors.direct()).addListener(r, CameraExecutors.direct())
            }
            1 -> {
                val b = target as CaptureCallbackWrapper
                val s = first as CameraCaptureSession
                val r = second as CaptureRequest
                val p = third as CaptureResult
                // Kinds 1 to 3 pass the capture event to the wrapped callback unchanged, on
                // whatever thread runs this task.
                b.callback.onCaptureProgressed(s, r, p)
            }
            2 -> {
                val b = target as CaptureCallbackWrapper
                val s = first as CameraCaptureSession
                val r = second as CaptureRequest
                val p = third as TotalCaptureResult
                b.callback.onCaptureCompleted(s, r, p)
            }
            3 -> {
                val b = target as CaptureCallbackWrapper
                val s = first as CameraCaptureSession
                val r = second as CaptureRequest
                val p = third as CaptureFailure
                b.callback.onCaptureFailed(s, r, p)
            }
            4 -> {
                val b = target as SessionHandler
                val s = first as CameraSession
                val p = second as CaptureSettings
                val c = third as ResultCallback
                // Only a RuntimeException is routed to c. Any other throwable escapes run() and
                // leaves c unset.
                try {
                    b.processor.process(s, p)
                    // A successful run completes c with null.
                    c.set(null)
                } catch (e: RuntimeException) {
                    c.setException(e)
                }
            }
            5 -> {
                val b = target as JSONObject
                val buttonText = first as String
                val predictionLogger = second as PredictionLogger
                val pathID = third as String
                // Once CrashGuard has disabled PredictionLogger, no prediction is made.
                if (CrashGuard.isDisabled(PredictionLogger::class.java)) return
                try {
                    try {
                        // The app name is lowercased with the device's default locale before it
                        // becomes a feature.
                        val feature = (AppInfo.appName(AppContextProvider.context()) as String).lowercase(Locale.getDefault())
                        val mapViewType = PredictionFeatures.denseFeatures(feature, b)
                        val textFeatures = PredictionFeatures.textFeatures(buttonText, predictionLogger.screenName, feature)
                        // Without dense features there is nothing to predict from, so the run
                        // stops here.
                        if (mapViewType == null) return
                        val predictionResult = MetadataModelRunner.predict(ModelTask.MTML_APP_EVENT_PREDICTION, arrayOf(mapViewType), arrayOf(textFeatures))
                        if (predictionResult == null) return
                        val prediction = predictionResult[0]
                        // The prediction is stored for pathID before the "other" check, so "other"
                        // is saved but never processed.
                        PredictionStore.save(pathID, prediction)
                        if (prediction == "other") return
                        PredictionEventSink.process(prediction, buttonText, mapViewType)
                    } catch (e: Exception) {
                        // Exceptions are dropped with no report. Only non-Exception throwables
                        // reach CrashGuard.
                        return
                    }
                } catch (t: Throwable) {
                    CrashGuard.handle(PredictionLogger::class.java, t)
                }
            }
            6 -> {
                val b = target as EventScheduler
                val p = first as EventRequest
                val p2 = second as ScheduleCallback
                val payload = third as EventPayload
                val f = EventScheduler.LOGGER
                try {
                    val abstractSingleEventEncoder = b.backendRegistry.get(p.backendName)
                    // An unregistered backend is not thrown. It is logged and handed to the
                    // callback as an IllegalArgumentException.
                    val p0: Exception? = if (abstractSingleEventEncoder == null) {
                        val message = String.format("Transport backend '%s' is not registered", p.backendName)
                        f.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val encoded = (abstractSingleEventEncoder as EventEncoder).encode(payload)
                        (b.guard as EventStore).runCritical(DeferredTask(b, p, encoded, 1))
                        // A null result tells the callback that scheduling succeeded.
                        null
                    }
                    p2.complete(p0)
                } catch (e: Exception) {
                    f.warning("Error scheduling event " + e.message)
                    p2.complete(e)
                }
            }
            7 -> {
                val b = target as UserDataUploader
                val p = first as String
                val p2 = second as Map<*, *>
                val p3 = third as List<*>
                // Each write is skipped when there is nothing to write: a null user id, an empty
                // key map or an empty rollout list.
                if (b.userId.reference != null) {
                    b.metadataStore.writeUserId(p, b.userId.reference)
                }
                if (!p2.isEmpty()) {
                    b.metadataStore.writeKeys(p, p2, false)
                }
                if (!p3.isEmpty()) {
                    b.metadataStore.writeRollouts(p, p3)
                }
            }
            8 -> {
                val w = target as QueryRunner
                val targetData = first as QueryTarget
                @Suppress("UNCHECKED_CAST")
                val arrayList = second as List<com.google.firebase.firestore.d_2>
                val taskCompletionSource = third as TaskCompletionSource<*>
                val topic = w.components.remoteStore
                val task: Task<*>
                if (topic.enabled) {
                    val datastore = topic.datastore
                    val serializer = datastore.serializer
                    // The target is built once and cached on the query
                    val resolvedTarget = synchronized(targetData) {
                        // The check runs under the query's own lock, so concurrent runs on the
                        // same query share one cached target.
                        if (targetData.cachedTarget == null) {
                            targetData.cachedTarget = targetData.toTarget(targetData.sortOrder)
                        }
                        targetData.cachedTarget
                    }
                    val queryTargetSnapshot = serializer.encodeQueryTarget(resolvedTarget)
                    val hashMap = HashMap<String, String>()
                    val queryBuilder = AggregationQueryMessage.newBuilder()
                    val structuredQuery = queryTargetSnapshot.query()
                    queryBuilder.d()
                    AggregationQueryMessage.setQuery(queryBuilder.b as AggregationQueryMessage, structuredQuery)
                    val aggregations = ArrayList<AggregationMessage>()
                    val hashSet = HashSet<String>()
                    var i = 1
                    for (field in arrayList) {
                        // Aggregations with an alias already seen are skipped
                        if (hashSet.contains(field.c)) {
                            continue
                        }
                        val alias = field.c
                        hashSet.add(alias)
                        // Only kept aggregations advance the counter. For aliases [x, y, x] the
                        // request carries aggregate_1 for x and aggregate_2 for y, the third entry
                        // is dropped, and hashMap keeps aggregate_1 to x and aggregate_2 to y.
                        val aliasName = "aggregate_" + i++
                        hashMap.put(aliasName, alias)
                        val aggregationBuilder = AggregationMessage.newBuilder()
                        val fieldBuilder = FieldRefMessage.newBuilder()
                        val aggregateField = field.a()
                        fieldBuilder.d()
                        FieldRefMessage.setFieldPath(fieldBuilder.b as FieldRefMessage, aggregateField)
                        val fieldRef = fieldBuilder.b() as FieldRefMessage
                        if (field is com.google.firebase.firestore.b_2) {
                            // A count aggregation takes no field, so fieldRef is left out of it.
                            val count = CountMessage.defaultInstance()
                            aggregationBuilder.d()
                            AggregationMessage.setCount(aggregationBuilder.b as AggregationMessage, count)
                        } else if (field is com.google.firebase.firestore.c_2) {
                            val sumBuilder = SumMessage.newBuilder()
                            sumBuilder.d()
                            SumMessage.setField(sumBuilder.b as SumMessage, fieldRef)
                            val sum = sumBuilder.b() as SumMessage
                            aggregationBuilder.d()
                            AggregationMessage.setSum(aggregationBuilder.b as AggregationMessage, sum)
                        } else {
                            // Any aggregation other than b_2, c_2 or a_2 throws out of run()
                            // before a request is built or sent.
                            if (field !is com.google.firebase.firestore.a_2) {
                                throw RuntimeException("Unsupported aggregation")
                            }
                            val averageBuilder = AverageMessage.newBuilder()
                            averageBuilder.d()
                            AverageMessage.setField(averageBuilder.b as AverageMessage, fieldRef)
                            val average = averageBuilder.b() as AverageMessage
                            aggregationBuilder.d()
                            AggregationMessage.setAverage(aggregationBuilder.b as AggregationMessage, average)
                        }
                        aggregationBuilder.d()
                        AggregationMessage.setAlias(aggregationBuilder.b as AggregationMessage, aliasName)
                        aggregations.add(aggregationBuilder.b() as AggregationMessage)
                    }
                    queryBuilder.d()
                    AggregationQueryMessage.addAllAggregations(queryBuilder.b as AggregationQueryMessage, aggregations)
                    val aggregationQuery = queryBuilder.b() as AggregationQueryMessage
                    val requestBuilder = AggregationRequestMessage.newBuilder()
                    val aggregationQueryObject = queryTargetSnapshot.parent()
                    requestBuilder.d()
                    AggregationRequestMessage.setParent(requestBuilder.b as AggregationRequestMessage, aggregationQueryObject)
                    requestBuilder.d()
                    AggregationRequestMessage.setAggregationQuery(requestBuilder.b as AggregationRequestMessage, aggregationQuery)
                    val channel = datastore.channel
                    // The method descriptor is created lazily and shared
                    var methodGrpc = FirestoreStubs.aggregationMethod
                    if (methodGrpc == null) {
                        methodGrpc = synchronized(FirestoreStubs::class.java) {
                            // The field is read again under the class lock so threads racing past
                            // the first null check still build and store only one descriptor.
                            var cached = FirestoreStubs.aggregationMethod
                            if (cached == null) {
                                val builder = RpcMethod.builder()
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
                    val extractAggregationResultsFunction = com.google.firebase.firestore.m0_2(19, datastore, hashMap)
                    // The continuation runs on the datastore queue's executor, not on the thread
                    // that finishes the call.
                    task = channel.call(methodGrpc, requestBuilder.b() as AggregationRequestMessage)
                        .continueWith(datastore.queue.executor, extractAggregationResultsFunction)
                } else {
                    // With the remote store disabled, the task fails at once with UNAVAILABLE and
                    // nothing is sent.
                    task = Tasks.forException<Any>(com.google.firebase.firestore.q0_2("Failed to get result from server.", com.google.firebase.firestore.p0_2.UNAVAILABLE))
                }
                // Both success and failure are passed on to the caller's completion source.
                task.addOnSuccessListener(SuccessForwarder(0, taskCompletionSource)).addOnFailureListener(FailureForwarder(0, taskCompletionSource))
            }
            9 -> {
                val b = target as ErrorEmitter
                val p = first as String
                val p2 = second as String
                val eventSink = b.eventSink
                // With no event sink attached the error is dropped. third is passed as the error
                // details and may be null.
                if (eventSink != null) {
                    eventSink.error(p, p2, third)
                }
            }
            10 -> {
                FlutterFirebaseCorePlugin.h(target as FlutterFirebaseCorePlugin, first as GeneratedAndroidFirebaseCore.PigeonFirebaseOptions, second as String, third as TaskCompletionSource<*>)
            }
            11 -> {
                FlutterFirebaseFirestorePlugin.P(target as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp, first as String, second as GeneratedAndroidFirebaseFirestore.Result<*>, third as GeneratedAndroidFirebaseFirestore.PigeonGetOptions)
            }
            else -> {
                FlutterFirebaseFirestorePlugin.N(target as com.google.firebase.firestore.f_2, first as GeneratedAndroidFirebaseFirestore.AggregateSource, second as List<*>, third as GeneratedAndroidFirebaseFirestore.Result<*>)
            }
        }
    }
}
