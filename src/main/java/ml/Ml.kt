/*
 * predict gives one label per text by running EventModel on each text; it ignores the task and the
 * dense rows. PredictionEventSink collects pairs of prediction and button text.
 */
package ml

enum class ModelTask { MTML_APP_EVENT_PREDICTION }

object MetadataModelRunner {
    /** One label per row of features. */
    fun predict(task: ModelTask, dense: Array<FloatArray>, texts: Array<String>) = Array(texts.size) { EventModel.run(texts[it]) }
}

/** Predicted events, as (event, button text). */
object PredictionEventSink {
    /**
     * A shared list; entries are only ever added, never removed.
     */
    val events = ArrayList<Pair<String, String>>()
    fun process(prediction: String, buttonText: String, dense: FloatArray) {
        events.add(prediction to buttonText)
    }
}
