/*
 * Builds model inputs from a view tree. The dense features are the view count, the deepest level
 * and the total text length. The text feature joins the button, screen and app names.
 * PredictionStore keeps the latest prediction for each path.
 */
package prediction

import org.json.JSONObject

class PredictionLogger(val screenName: String?)

object PredictionFeatures {
    // f = [view count, depth, text length]; children are in "childviews".
    private fun walk(v: JSONObject, depth: Float, f: FloatArray) {
        // Example: a root with one empty child gives [2, 2, 0], with the root at depth 1 and the
        // child at depth 2.
        f[0]++
        f[1] = maxOf(f[1], depth)
        f[2] += v.optString("text").length
        val children = v.optJSONArray("childviews") ?: return
        for (i in 0 until children.length()) walk(children.getJSONObject(i), depth + 1, f)
    }

    /** Null for an empty view tree. */
    fun denseFeatures(appName: String, viewTree: JSONObject) = if (viewTree.length() == 0) null else FloatArray(3).also { walk(viewTree, 1f, it) }

    /**
     * A null screen name shows up as the text null, and the whole string is lowercased; for
     * example Buy, Home and App give "buy | home | app".
     */
    fun textFeatures(buttonText: String, screenName: String?, appName: String) = "$buttonText | $screenName | $appName".lowercase()
}

/** Predictions by path. */
object PredictionStore {
    val saved = HashMap<String, String>()
    fun save(pathID: String, prediction: String) {
        // Saving the same path again replaces its earlier prediction.
        saved[pathID] = prediction
    }
}
