/*
 * Stores per-session user metadata. MetadataStore writes the user id, keys and rollouts as JSON
 * text to dir/<session>/<name>. UserDataUploader holds the store together with a user-id reference
 * that carries a mark.
 */
package metadata

import java.io.File
import java.util.concurrent.atomic.AtomicMarkableReference
import org.json.JSONArray
import org.json.JSONObject

/** Writes a session's user data as JSON files under dir/<session>/. */
class MetadataStore(private val dir: File) {
    /**
     * mkdirs creates the session folder on the first write; writeText replaces any earlier file
     * with the same name.
     */
    private fun write(session: String, name: String, json: Any) = File(dir, session).run { mkdirs(); File(this, name).writeText(json.toString()) }

    fun writeUserId(session: String, id: String?) = write(session, "user", JSONObject().put("userId", id))
    /**
     * Internal keys go to their own file, so they never overwrite the ordinary keys.
     */
    fun writeKeys(session: String, keys: Map<*, *>, internal: Boolean) = write(session, if (internal) "internal-keys" else "keys", JSONObject(keys))
    fun writeRollouts(session: String, rollouts: List<*>) = write(session, "rollouts", JSONArray(rollouts))
}

class UserDataUploader(val metadataStore: MetadataStore) {
    val userId = AtomicMarkableReference<String?>(null, false)
}
