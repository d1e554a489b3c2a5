// Stands in for the Flutter document database plugin: document reads and aggregate queries.
package io.flutter.plugins.firebase.firestore

import app.bridge.DispatchTask
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.Backend
import com.google.firebase.firestore.f_2

class GeneratedAndroidFirebaseFirestore {
    class FirestorePigeonFirebaseApp
    class PigeonGetOptions
    enum class AggregateSource { SERVER }

    interface Result<T> {
        fun success(result: T)
        fun error(error: Throwable)
    }
}

@Suppress("UNCHECKED_CAST")
object FlutterFirebaseFirestorePlugin {
    /** Replies with the document's fields (null if missing); a path that isn't a document is an error. */
    fun P(app: GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp, path: String, result: GeneratedAndroidFirebaseFirestore.Result<*>, options: GeneratedAndroidFirebaseFirestore.PigeonGetOptions) {
        // The app and the read options are ignored, so every read comes from the in-process
        // Backend, whatever source is asked for.
        val r = result as GeneratedAndroidFirebaseFirestore.Result<Any?>
        if (path.split('/').size % 2 != 0) r.error(IllegalArgumentException("Not a document path: $path")) else r.success(Backend.docs[path])
    }

    /** Runs the aggregations over the query and replies with the results by alias. */
    fun N(q: f_2, source: GeneratedAndroidFirebaseFirestore.AggregateSource, aggregations: List<*>, result: GeneratedAndroidFirebaseFirestore.Result<*>) {
        val r = result as GeneratedAndroidFirebaseFirestore.Result<Any?>
        val tcs = TaskCompletionSource<Any?>()
        DispatchTask(q.runner, q.query, aggregations, tcs, 8).run()
        tcs.task.addOnCompleteListener { if (it.isSuccessful) r.success(it.result) else r.error(it.exception!!) }
    }
}
